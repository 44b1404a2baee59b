/*
 * Launches a bundled helper binary as root so the app can do privileged file operations through
 * it, and stops it again. start runs four gates in order: a root environment must exist, no
 * running instance may be detected through a lock on a marker file, and the binary must already
 * exist or be copied from assets. It then picks a serial number for the domain socket path, stores
 * it, and pipes a background launch command into an su shell. killRootServer sends a kill request
 * to the server at the stored serial. openRootExplorer asks the user first, then enables root mode
 * and starts the server on a new thread.
 */
package com.galrevik.filemanager.core;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import com.galrevik.filemanager.cache.CacheManager;
import com.galrevik.filemanager.common.ReadManifest;
import com.galrevik.filemanager.common.SpConfig;
import com.galrevik.filemanager.core.rootaccess.RAProtocolId;
import com.galrevik.filemanager.dark.R;
import com.galrevik.filemanager.nativeinterface.NativeUtils;
import com.galrevik.filemanager.utils.FileUtils;

import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;

import org.json.JSONException;

public class TRootServerStartup {
    private static final String TAG = TRootServerStartup.class.getSimpleName();
    /**
     * Reports a running server when NativeUtils.checkFileLock finds the marker file locked. The
     * same marker path is handed to the binary with -f in start, and its name carries the root
     * server code.
     */
    private static boolean isStartup(Context context) {
        File markFile = getRootServerExistMarkFile(context);
        boolean exist = NativeUtils.checkFileLock(markFile.getPath());
        if(exist) {
            Log.d(TAG, "root server is running");
        } else {
            Log.d(TAG, "root server is not run");
        }
        return exist;
    }

    public static void asynStart(final Context context) {
        new Thread() {
            @Override
            public void run() {
                TRootServerStartup.start(context);

            }
        }.start();
    }

    /**
     * Synchronized so two asynStart threads cannot both pass the isStartup check and launch twice.
     * Returns false if the device has no root, a server is already running, or the binary could
     * not be released. Returns true once the command is written to su, without waiting to see
     * whether the server comes up.
     */
    public static synchronized boolean start(Context context) {
        boolean result = false;
        TRootChecker rootChecker = TRootChecker.getSingleton();
        if(!rootChecker.isRootEnvironment()) {
            return false;
        }

        if(isStartup(context)) {
            return false;
        }

        if(!checkAndReleaseRootServer(context)) {
            return false;
        }

        try {
            int port = SpConfig.getRootPort(context);
            // A stored 0 means no serial was ever saved, so the default 9011 is used. Otherwise
            // each start moves one past the last value, so a stored 9011 gives 9012 and the socket
            // socket_9012.domain.
            if(port == 0) {
                port = getRootPort(context);
            }else {
                port += 1;
            }

            // Saved before launching so that killRootServer, which reads only this stored value,
            // addresses the server started here.
            SpConfig.setRootPort(context, port);

            File rootServerPath = getRootServerPath(context);

            // Both paths are wrapped in double quotes so that a files directory containing spaces
            // still reaches the binary as single arguments.
            String args = " -f \"" + getRootServerExistMarkFile(context).getPath() + "\""
                    + " -u \"" + getRootServerDomainPath(context, port) + "\"";

            // The parentheses and trailing & run the binary in a background subshell with all
            // output discarded. This lets the following exit line end the su shell straight away
            // while the server keeps running.
            String cmd = "(" + rootServerPath.getPath() + args + " >/dev/null 2>&1 &)\n";

            Log.d(TAG, "start root server, cmd=" + cmd);

            // The su process is not waited on, so a refused root prompt does not surface here;
            // only an IOException from exec or the writes leads to false.
            Process process = Runtime.getRuntime().exec("su");
            DataOutputStream os = new DataOutputStream(process.getOutputStream());
            os.writeBytes(cmd);
            os.writeBytes("exit\n");
            os.flush();

            Log.d(TAG, "root server start succeed");

            result = true;

        } catch (IOException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Acts only when the binary for the current root server code is missing. It first deletes
     * every root_server_* copy and sends a kill request to whatever server the stored serial
     * points at, then copies the new binary. Returns true if the binary was already present or the
     * copy succeeded; returns false on a failed copy or an IOException.
     */
    private static boolean checkAndReleaseRootServer(Context context) {
        boolean result = false;
        File rootServerPath = getRootServerPath(context);
        if(!rootServerPath.exists()) {
            try {
                clearRootServer(context);

                killRootServer(context);

                boolean isSucceed = FileUtils.copy(context.getAssets().open("root_server"), rootServerPath.getPath());

                if(!isSucceed) {
                    return result;
                }

                // Mode 770 gives the owner and group read, write and execute rights and others
                // none. The chmod process is started but not awaited.
                Runtime.getRuntime().exec("chmod 770 " + rootServerPath.getPath());
                Log.d(TAG, "release " + rootServerPath.getPath());
            } catch (IOException e) {
                e.printStackTrace();
                return result;
            }
        }
        return true;
    }

    private static File getRootServerExistMarkFile(Context context) {
        File filesDir = context.getFilesDir();
        // The marker path is files/.root_<code>.tmp; for example, code 3 gives .root_3.tmp.
        File markFile = new File(filesDir.getPath() + "/.root_" + getRootServerCode(context)  + ".tmp");
        return markFile;
    }

    public static String getRootServerDomainPath(Context context, int nSerial) {
        File filesDir = context.getFilesDir();
        // For serial 9012 this yields <filesDir>/socket_9012.domain.
        return filesDir.getPath() + File.separator + "socket_" + nSerial + ".domain";
    }

    private static File getRootServerPath(Context context) {
        File filesDir = context.getFilesDir();
        // Because the name includes the manifest code, changing that code makes
        // checkAndReleaseRootServer see the binary as missing and release it again.
        File rootServerPath = new File(filesDir.getPath() + "/root_server_" + getRootServerCode(context));

        return rootServerPath;
    }

    /**
     * Fixed starting serial, used only when no serial has been stored yet.
     */
    private static int getRootPort(Context context) {
        return 9011;
    }

    /**
     * Deletes files-dir entries whose names start with root_server_, where the binaries are
     * copied. A null listFiles result is skipped.
     */
    public static void clearRootServer(Context context) {
        File filesDir = context.getFilesDir();
        File[] subFiles = filesDir.listFiles();
        if(subFiles != null) {
            for(File file : subFiles) {
                if(file.getName().startsWith("root_server_")) {
                    file.delete();
                }
            }
        }
    }

    public static void asynKillRootServer(final Context context) {
        new Thread() {
            @Override
            public void run() {
                killRootServer(context);

            }
        }.start();
    }


    public static void killRootServer(Context context) {
        // Targets the serial saved by the last start; if start has since moved on, the request
        // goes to that newer socket.
        int port = SpConfig.getRootPort(context);
        RootClient rootClient = new RootClient(context, port);
        String requestData = "";
        try {
            requestData = RootClient.genRequestJson(RAProtocolId.REQ_KILLME, "");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        rootClient.request(requestData);
        Log.e(TAG, "root server killed");
    }

    private static int getRootServerCode(Context context) {
        // The integer comes from the manifest meta-data key rootServerCode and versions both the
        // binary name and the marker name.
        int code = ReadManifest.getInstance().getMetaApplication(context, "rootServerCode");
        return code;
    }

    /**
     * 提示用户开启ROOT权限，确认后启动ROOT服务
     *
     * @param context
     */
    public static void openRootExplorer(final Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.dlg_title_root_to_proceed);
        builder.setMessage(R.string.dlg_msg_root_to_proceed);
        builder.setPositiveButton(R.string.bt_root_enable, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Root mode is flagged and the directory cache is emptied before the server
                // starts, so no cached listing from before the switch is reused.
                SpConfig.setRootOpen(context, true);
                CacheManager.getInstance().getDirectorCache().clear();
                asynStart(context);
            }
        });
        builder.setNegativeButton(R.string.negative_btn, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }
}
