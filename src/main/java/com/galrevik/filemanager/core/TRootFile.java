/*
 * Gives a TFile view of a path that is handled by the root server instead of java.io. Listing,
 * delete, copy, rename, mkdirs, file creation and permission changes each start the server, build
 * a JSON request, send it on a new RootClient and read the DATA field of the reply. Size,
 * existence, type and access flags come from a single-entry list request that is made once and
 * cached in mAttri, or they are filled in directly when the file comes from a parent's listing.
 * Name, parent and hidden state are worked out from the path string alone, and streams are handed
 * to TRootIO-backed classes.
 */
package com.galrevik.filemanager.core;

import android.content.Context;

import com.galrevik.filemanager.common.SignalLocker;
import com.galrevik.filemanager.common.SpConfig;
import com.galrevik.filemanager.core.rootaccess.RAProtocolId;
import com.galrevik.filemanager.core.rootaccess.RAProtocolKeyMap;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * File whose operations run through a root server: each call starts the server, then sends a
 * numbered JSON request over a RootClient and treats Response.SUCCEED == 1 in the reply as
 * success.
 */
public class TRootFile extends TFile {
    private static final String TAG = TRootFile.class.getSimpleName();
    /**
     * Path exactly as given to the constructor; it is sent unchanged in every request and is also
     * what getCanonicalPath returns.
     */
    private String path;
    /**
     * Cached attributes. This is null until loadAttri, parseJson or a setter fills it, and once
     * set it is never refreshed from the server.
     */
    private FileAttri mAttri;
    /**
     * Used to start the server and to look up the root port for each new client.
     */
    private Context context;
    public TRootFile(Context context,String path) {
        super(path);
        this.path = path;
        this.context = context;
    }
    /**
     * Asks for the children of path (MODE_VAL_SUB) and turns each entry into a TRootFile whose
     * attributes parseJson has already set, so querying them needs no further request. Returns
     * null when the request fails or any JSON step throws, including an entry with no path; an
     * empty listing gives an empty array.
     */
    public TFile[] listFiles() {
        TRootServerStartup.start(context);
        List<TFile> files = new ArrayList();
        TFile[] __files = null;
        try {
            JSONObject jo = new JSONObject();
            jo.put(RAProtocolKeyMap.File.PATH,path);
            jo.put(RAProtocolKeyMap.ListFile.MODE, RAProtocolKeyMap.ListFile.MODE_VAL_SUB);
            String request = RootClient.genRequestJson(RAProtocolId.REQ_LIST, jo);
            RootClient client = newRootClient();
            boolean requestSuc = client.request(request);
            if (requestSuc) {
                String strRet = client.getResponse();
                JSONObject json = new JSONObject(strRet);
                // The DATA field holds the listing as a JSON string, which is parsed a second time.
                String data = json.getString(RAProtocolKeyMap.DATA);
                JSONArray joFiles = new JSONArray(data);
                int nCount = joFiles.length();
                for (int i = 0; i < nCount; i++) {
                    JSONObject joFile = joFiles.getJSONObject(i);
                    TRootFile file = parseJson(joFile);
                    files.add(file);
                }
                return files.toArray(new TFile[]{});
            } else {
                int resultCode = client.getResultCode();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return __files;
    }

    /**
     * Filters the full listing in memory and keeps the listing order. A null listing is passed
     * through as null; otherwise filter is called on every entry.
     */
    public TFile[] listFiles(TFile.FileFilter filter) {
        TRootServerStartup.start(context);
        TFile[] __files = listFiles();
        List<TFile> files__ = new ArrayList();
        if (__files != null) {
            for (TFile f : __files) {
                if (filter.accept(f)) {
                    files__.add(f);
                }
            }
            TFile[] t_files__ = files__.toArray(new TFile[]{});
            return t_files__;
        }
        return __files;
    }


    /**
     * The request body is a JSON array holding just this path. The call succeeds only when SUCCEED
     * in the reply equals 1; any other value, a failed request or a JSON error gives false.
     */
    public boolean delete() {
        TRootServerStartup.start(context);
        try {
            JSONArray files = new JSONArray();
            files.put(path);
            String request = RootClient.genRequestJson(RAProtocolId.REQ_DELETE, files);
            RootClient client = newRootClient();
            boolean requestSuc = client.request(request);
            if (requestSuc) {
                String strRet = client.getResponse();
                JSONObject json = new JSONObject(strRet);
                String data = json.getString(RAProtocolKeyMap.DATA);
                JSONObject joData = new JSONObject(data);
                int success = joData.getInt(RAProtocolKeyMap.Response.SUCCEED);
                if (1 == success) {
                    return true;
                } else {
                    int successCount = joData.getInt(RAProtocolKeyMap.Response.FAILED);
                }
            } else {
               int resultCode = client.getResultCode();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Copies this path to path__ in one request, and here the body is passed as a string. The
     * listener's onFinish runs on success, after a failed request and after a SUCCEED other than
     * 1. It does not run when parsing the reply throws, including when FAIL_CODE is absent.
     */
    public boolean copy(String path__, TFile.OnCopyListener l) {
        TRootServerStartup.start(context);
        try {
            JSONObject jo = new JSONObject();
            jo.put(RAProtocolKeyMap.Copy.DST_PATH, path__);
            jo.put(RAProtocolKeyMap.Copy.SRC_PATH, path);
            String request = RootClient.genRequestJson(RAProtocolId.REQ_COPY, jo.toString());
            RootClient client = newRootClient();
            boolean requestSuc = client.request(request);
            if (requestSuc) {
                String strRet = client.getResponse();
                JSONObject json = new JSONObject(strRet);
                String data = json.getString(RAProtocolKeyMap.DATA);
                JSONObject joData = new JSONObject(data);
                int success = joData.getInt(RAProtocolKeyMap.Response.SUCCEED);
                if (1 == success) {
                    l.onFinish();
                    return true;
                } else {
                    int sucCount = joData.getInt(RAProtocolKeyMap.Response.FAIL_CODE);
                }
            } else {
                int resultCode = client.getResultCode();
            }
            l.onFinish();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Renames to the path of path__. Every Exception is caught, so a null path__ or a reply whose
     * DATA is not an object also ends in false.
     */
    public boolean renameTo(TFile path__) {
        TRootServerStartup.start(context);
        try {
            JSONObject jo = new JSONObject();
            jo.put(RAProtocolKeyMap.Rename.OLD_PATH,path);
            jo.put(RAProtocolKeyMap.Rename.NEW_PATH, path__.getPath());
            String request = RootClient.genRequestJson(RAProtocolId.REQ_RENAME, jo);
            RootClient client = newRootClient();
            boolean requestSuc = client.request(request);
            if (requestSuc) {
                String strRet = client.getResponse();
                JSONObject json = new JSONObject(strRet);
                // Here the DATA field is read as a nested object, not as a string to be parsed again
                // as in delete.
                JSONObject joData = json.getJSONObject(RAProtocolKeyMap.DATA);
                int success = joData.getInt(RAProtocolKeyMap.Response.SUCCEED);
                if (1 == success) {
                    return true;
                } else {
                    int sucCount = joData.getInt(RAProtocolKeyMap.Response.FAIL_CODE);
                }
            } else {
                int resultCode = client.getResultCode();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * Sends REQ_MAKE_DIR for path and, like renameTo, expects DATA as a nested object.
     */
    public boolean mkdirs() {
        TRootServerStartup.start(context);
        try {
            JSONObject jo = new JSONObject();
            jo.put(RAProtocolKeyMap.File.PATH,path);
            String request = RootClient.genRequestJson(RAProtocolId.REQ_MAKE_DIR, jo);
            RootClient client = newRootClient();
            boolean requestSuc = client.request(request);
            if (requestSuc) {
                String strRet = client.getResponse();
                JSONObject json = new JSONObject(strRet);
                JSONObject joData = json.getJSONObject(RAProtocolKeyMap.DATA);
                int success = joData.getInt(RAProtocolKeyMap.Response.SUCCEED);
                if (1 == success) {
                    return true;
                } else {
                    int sucCount = joData.getInt(RAProtocolKeyMap.Response.FAIL_CODE);
                }
            } else {
                int resultCode = client.getResultCode();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Sends REQ_CREATE_FILE for path; unlike mkdirs, it reads DATA as a string and parses it
     * again.
     */
    public boolean createTextFile() {
        TRootServerStartup.start(context);
        try {
            JSONObject jo = new JSONObject();
            jo.put(RAProtocolKeyMap.File.PATH, path);
            String request = RootClient.genRequestJson(RAProtocolId.REQ_CREATE_FILE, jo);
            RootClient client = newRootClient();
            boolean requestSuc = client.request(request);
            if (requestSuc) {
                String strRet = client.getResponse();
                JSONObject json = new JSONObject(strRet);
                String data = json.getString(RAProtocolKeyMap.DATA);
                JSONObject joData = new JSONObject(data);
                int success = joData.getInt(RAProtocolKeyMap.Response.SUCCEED);
                if (1 == success) {
                    return true;
                } else {
                   int sucCount = joData.getInt(RAProtocolKeyMap.Response.FAIL_CODE);
                }
            } else {
                int resultCode = client.getResultCode();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }



    /**
     * Worked out from the path string with no server call; for example, "/data/a/b" gives
     * "/data/a" and a bare name gives null.
     */
    public String getParent() {
        return new File(path).getParent();
    }

    /**
     * Loads attributes only if none are cached yet.
     */
    public long lastModified() {
        if(mAttri==null){
            loadAttri();
        }
        return mAttri.lastModified;
    }

    /**
     * Creating the cache here means later getters such as exists or isDirectory return FileAttri
     * defaults for the other fields instead of querying the server.
     */
    public void setLastModified(long lastModified) {
        if(mAttri==null){
            mAttri = new FileAttri();
        }
        mAttri.lastModified = lastModified;
    }

    public long length() {
        // loadAttri does nothing once mAttri is set, so calling it every time costs a request only
        // the first time.
        loadAttri();
        return mAttri.size;
    }

    public void setLength(long length) {
        if(mAttri==null){
            mAttri = new FileAttri();
        }
        mAttri.size = length;
    }

    /**
     * False both when the server reports no file and when loading failed, because the fallback
     * FileAttri starts with exist false.
     */
    public boolean exists() {
        loadAttri();
        return mAttri.exist;
    }

    public boolean isDirectory() {
        loadAttri();
        return mAttri.isDirectory;
    }

    public boolean isHidden() {
        // Decided locally from the path, not by the root server.
        return new File(path).isHidden();
    }

    public String getName() {
        return new File(path).getName();
    }


    public String getPath() {
        return path;
    }

    /**
     * Returns the stored path as it is; nothing is resolved through the server or the local file
     * system.
     */
    public String getCanonicalPath() {
        return path;
    }

    public void deleteOnExit() {

    }


    public boolean canWrite() {
        loadAttri();
        return mAttri.writable;
    }

    /**
     * Returns null when constructing the stream throws IOException, which TRootIO.open does on the
     * main thread. If open only returns false, the stream is still returned and its first write
     * throws from TRootIO.
     */
    public OutputStream outputStream() {
        TRootServerStartup.start(context);
        TRootFileOutputStream ros_root = null;
        try {
            ros_root = new TRootFileOutputStream(context,path);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return ros_root;
    }

    /**
     * Returns null under the same conditions as outputStream. A stream whose open returned false
     * throws on its first read.
     */
    public InputStream inputStream() {
        TRootServerStartup.start(context);
        TRootFileInputStream ris_root = null;
        try {
            ris_root = new TRootFileInputStream(context,path);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return ris_root;
    }

    public boolean canRead() {
        loadAttri();
        return mAttri.readable;
    }

    public boolean isFile() {
        loadAttri();
        return mAttri.isFile;
    }


    /**
     * Attribute set filled by parseJson. Its initial values are what a file keeps for any key the
     * server leaves out, and what loadAttri falls back to.
     */
    class FileAttri {
        public boolean exist = false;
        public long size = 0;
        public long lastModified = 0;
        public boolean isDirectory = false;
        public boolean isFile = false;
        /**
         * The fallback after a failed load therefore reports both writable and readable as true.
         */
        public boolean writable = true;
        public boolean readable = true;
    }

    /**
     * Fetches this path's own entry (MODE_VAL_SELF) on a new thread and uses the first element of
     * the returned array. The worker rechecks mAttri and signals at once if it is already set.
     * Otherwise it signals the SignalLocker with post and setCompleted after the request, whether
     * the request worked or threw. The caller calls lock right after starting the thread.
     */
    private void loadAttri() {
        if (mAttri == null) {
            final SignalLocker locker = new SignalLocker(1, -1L);
            Thread t = new Thread() {
                public void run() {
                    if (mAttri != null) {
                        locker.post(-1);
                        locker.setCompleted();
                        return;
                    }
                    TRootServerStartup.start(context);
                    try {
                        JSONObject jo = new JSONObject();
                        jo.put(RAProtocolKeyMap.File.PATH, path);
                        jo.put(RAProtocolKeyMap.ListFile.MODE, RAProtocolKeyMap.ListFile.MODE_VAL_SELF);
                        String request = RootClient.genRequestJson(RAProtocolId.REQ_LIST, jo);
                        RootClient client = newRootClient();
                        boolean bRet = client.request(request);
                        if (bRet) {
                            String strRet = client.getResponse();
                            JSONObject json = new JSONObject(strRet);
                            String data = json.getString(RAProtocolKeyMap.DATA);
                            JSONArray joFiles = new JSONArray(data);
                            JSONObject joFile = joFiles.getJSONObject(0);
                            TRootFile file = parseJson(joFile);
                            // Adopts the parsed entry's attributes; the temporary TRootFile built
                            // by parseJson is dropped.
                            mAttri = file.mAttri;
                        } else {
                            int resultCode = client.getResultCode();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    locker.post(-1);
                    locker.setCompleted();
                }
            };
            t.start();
            locker.lock();
            // After lock returns, a cache that is still null (failed request, empty array, parse
            // error) becomes a default FileAttri. The getters then never see null and do not
            // retry.
            if (mAttri == null) {
                mAttri = new FileAttri();
            }
        }
    }

    /**
     * Builds a new TRootFile for the entry's own path with its attributes already set. Each
     * optional key is copied only if present; otherwise the FileAttri default stays.
     */
    private TRootFile parseJson(JSONObject joFile) throws JSONException{
        if(joFile == null){
            return null;
        }
        // The path is required; without it the whole listing or load fails.
        String path = joFile.getString(RAProtocolKeyMap.File.PATH);
        TRootFile root_file = new TRootFile(context,path);
        FileAttri attri = new FileAttri();
        if (joFile.has(RAProtocolKeyMap.File.SIZE)) {
            attri.size = joFile.getLong(RAProtocolKeyMap.File.SIZE);
        }
        if (joFile.has(RAProtocolKeyMap.File.LAST_MODIFIED)) {
            // A reply value of 90 becomes 90000.
            attri.lastModified = joFile.getLong(RAProtocolKeyMap.File.LAST_MODIFIED) * 1000;//java file unit is mill rootserver unit is second
        }
        if (joFile.has(RAProtocolKeyMap.File.IS_DIRECTORY)) {
            attri.isDirectory = joFile.getBoolean(RAProtocolKeyMap.File.IS_DIRECTORY);
        }
        if (joFile.has(RAProtocolKeyMap.File.IS_FILE)) {
            attri.isFile = joFile.getBoolean(RAProtocolKeyMap.File.IS_FILE);
        }
        if (joFile.has(RAProtocolKeyMap.File.WRITABLE)) {
            attri.writable = joFile.getBoolean(RAProtocolKeyMap.File.WRITABLE);
        }
        if (joFile.has(RAProtocolKeyMap.File.READABLE)) {
            attri.readable = joFile.getBoolean(RAProtocolKeyMap.File.READABLE);
        }
        if (joFile.has(RAProtocolKeyMap.File.FILE_EXISTS)) {
            attri.exist = joFile.getBoolean(RAProtocolKeyMap.File.FILE_EXISTS);
        }
        root_file.mAttri = attri;
        return root_file;
    }

    /**
     * Each call makes a new client on the port stored in SpConfig, so requests from this class
     * share no RootClient.
     */
    private RootClient newRootClient() {
        int rootport = SpConfig.getRootPort(context);
        return new RootClient(context,rootport);
    }

    /**
     * Any of ownerId, groupId or mode equal to -1 is left out of the request. Passing -1 for all
     * three throws before the server is started. For example, ownerId 0 with groupId and mode both
     * -1 sends only the path and USER_ID 0.
     */
    public boolean changeMode(long ownerId, long groupId, long mode) {
        if (-1 == ownerId && -1 == groupId && -1 == mode) {
            throw new RuntimeException("invalid arg");
        }
        TRootServerStartup.start(context);
        try {
            JSONObject jo = new JSONObject();
            jo.put(RAProtocolKeyMap.File.PATH, path);
            if (-1 != mode) {
                jo.put(RAProtocolKeyMap.ChangePermission.MODE, mode);
            }
            if (-1 != ownerId) {
                jo.put(RAProtocolKeyMap.ChangePermission.USER_ID, ownerId);
            }
            if (-1 != groupId) {
                jo.put(RAProtocolKeyMap.ChangePermission.GROUP_ID, groupId);
            }
            String request = RootClient.genRequestJson(RAProtocolId.REQ_CH_PERMISSION, jo);
            RootClient client = newRootClient();
            boolean requestSuc = client.request(request);
            if (requestSuc) {
                String strRet = client.getResponse();
                JSONObject json = new JSONObject(strRet);
                String data = json.getString(RAProtocolKeyMap.DATA);
                JSONObject joData = new JSONObject(data);
                int success = joData.getInt(RAProtocolKeyMap.Response.SUCCEED);
                if (1 == success) {
                    return true;
                } else {
                    int sucCount = joData.getInt(RAProtocolKeyMap.Response.FAIL_CODE);
                }
            } else {
                int resultCode = client.getResultCode();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
