/*
 * Shows a single-choice dialog that makes an audio file the default ringtone, notification sound
 * or alarm. setFilePath must be called before the user confirms. The chosen row is kept in
 * mRingtoneType, and the positive button passes it to an AsyncTask that runs setRingtone off the
 * main thread. setRingtone finds the file's MediaStore row by path, sets the matching flag column
 * and, when the update changes a row, registers that row's content URI as the system default for
 * the type. The result toast and the optional listener callback then run on the main thread in
 * onPostExecute.
 */
package com.galrevik.filemanager.ui.customview;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.widget.Toast;

import com.galrevik.filemanager.common.CursorUtil;
import com.galrevik.filemanager.dark.R;
import com.galrevik.filemanager.utils.StringUtils;

public class RingtoneDialogFragment extends DialogFragment {
    private static final String TAG = RingtoneDialogFragment.class.getSimpleName();
    /**
     * Optional; when null the finish callback is skipped.
     */
    private Listener listener;
    /**
     * The host Activity, taken in onCreate and later used to build the dialog, reach the content
     * resolver and show toasts.
     */
    private Context mContext;
    private String mFilePath;
    /**
     * The values are RingtoneManager types. It starts at the ringtone to match the preselected
     * first item, so confirming without touching the list sets the ringtone.
     */
    private int mRingtoneType = RingtoneManager.TYPE_RINGTONE;

    public interface Listener {
        void onSetRingtoneFinish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Holo_Light_Dialog);
        this.mContext = getActivity();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.mContext);
        // The item order must match the switch indexes 0 to 2 below, and the 0 argument preselects
        // the first item.
        builder.setTitle(R.string.ringtone_dialog_title).setSingleChoiceItems(new String[]{StringUtils.getStr(this.mContext, R.string.ringtone_ringtone), StringUtils.getStr(this.mContext, R.string.ringtone_notification), StringUtils.getStr(this.mContext, R.string.ringtone_alarm)}, 0, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Map the chosen item to the RingtoneManager type flag
                switch (which) {
                    case 0:
                        mRingtoneType = RingtoneManager.TYPE_RINGTONE;
                        break;
                    case 1:
                        mRingtoneType = RingtoneManager.TYPE_NOTIFICATION;
                        break;
                    case 2:
                        mRingtoneType = RingtoneManager.TYPE_ALARM;
                        break;
                    default:
                        break;
                }
            }
        }).setNegativeButton(R.string.negative_btn, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).setPositiveButton(R.string.positive_btn, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The dialog closes itself after the positive button, so only the background work
                // is started here.
                asyncSetRingtone(mRingtoneType);
            }
        });
        return builder.create();
    }

    private void asyncSetRingtone(final int ringtoneType) {
        new AsyncTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... params) {
                return setRingtone(ringtoneType);
            }

            @Override
            protected void onPostExecute(Integer result) {
                super.onPostExecute(result);
                // result is the number of rows updated, or -1 when the path was empty or no row
                // matched, so both 0 and -1 show the failure toast; the listener is told in both
                // cases.
                if (result > 0) {
                    Toast.makeText(mContext, R.string.ringtone_set_succefully, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(mContext, R.string.ringtone_set_failed, Toast.LENGTH_SHORT).show();
                }
                if (listener != null) {
                    listener.onSetRingtoneFinish();
                }
            }
        }.execute();
    }

    private int setRingtone(int ringtoneType) {
        // Stays -1 unless a matching row is found and the update runs.
        int updateResult = -1;
        if (StringUtils.isEmpty(this.mFilePath)) {
            Log.e(TAG, "setRingtone invalid file path");
        } else {
            ContentValues cv = new ContentValues();
            // Picks the MediaStore audio table for the storage volume that holds the path.
            Uri uri = MediaStore.Audio.Media.getContentUriForPath(this.mFilePath);
            ContentResolver cr = this.mContext.getContentResolver();
            // Matches the row whose _data column equals the full file path.
            Cursor cursor = cr.query(uri, null, "_data=?", new String[]{this.mFilePath}, null);
            // moveToFirst is false on an empty result, so a file the media store has not scanned
            // is skipped.
            if (cursor != null && cursor.moveToFirst() && cursor.getCount() > 0) {
                // Column 0 of the full projection is read as the row id and is parsed as a long
                // when the content URI is built.
                String _id = cursor.getString(0);
                // The all-types value sets all three flags and clears is_music. Any other type
                // leaves cv empty.
                switch (ringtoneType) {
                    case RingtoneManager.TYPE_RINGTONE:
                        cv.put(MediaStore.Audio.Media.IS_RINGTONE, true);
                        break;
                    case RingtoneManager.TYPE_NOTIFICATION:
                        cv.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
                        break;
                    case RingtoneManager.TYPE_ALARM:
                        cv.put(MediaStore.Audio.Media.IS_ALARM, true);
                        break;
                    case RingtoneManager.TYPE_ALL:
                        cv.put(MediaStore.Audio.Media.IS_RINGTONE, true);
                        cv.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
                        cv.put(MediaStore.Audio.Media.IS_ALARM, true);
                        cv.put(MediaStore.Audio.Media.IS_MUSIC, false);
                        break;
                }
                updateResult = cr.update(uri, cv, "_data=?", new String[]{this.mFilePath});
                if (updateResult > 0) {
                    // Example: row id 42 gives the audio table URI with /42 appended, which
                    // becomes the new default for the chosen type.
                    Uri newUri = ContentUris.withAppendedId(uri, Long.parseLong(_id));
                    RingtoneManager.setActualDefaultRingtoneUri(this.mContext, ringtoneType, newUri);
                }
            }
            // Runs whether or not a row matched, so the cursor is closed on both paths.
            CursorUtil.close(cursor);
        }
        return updateResult;
    }

    /**
     * Must be set before confirming; a path that StringUtils.isEmpty rejects makes setRingtone log
     * and return -1.
     */
    public void setFilePath(String filePath) {
        this.mFilePath = filePath;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }
}
