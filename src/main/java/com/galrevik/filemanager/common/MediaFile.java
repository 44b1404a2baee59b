package com.galrevik.filemanager.common;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.util.Log;

import com.galrevik.filemanager.dark.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Support for media write API.
 */
public class MediaFile {

	private static final String TAG = MediaFile.class.getSimpleName();
	
    /**
     * The path for the .nomedia file
     */
    private static final String NO_MEDIA = ".nomedia";

    /**
     * The URI for artwork albums
     */
    private static final String ALBUM_ART_URI = "content://media/external/audio/albumart";

    /**
     * Projection on the album table
     */
    private static final String[] ALBUM_PROJECTION = new String[] { MediaStore.Audio.Albums._ID,
            MediaStore.Audio.Albums.ALBUM_ID, MediaStore.Files.FileColumns.MEDIA_TYPE };

    /**
     * True if the API is supported by this device
     */
    public static boolean SUPPORTED = ContentUriUtil.FILES_URI != null;

    /**
     * Returns null when any reflection step fails or the platform reports no directory. The null
     * type argument asks for the root of the app's external files directory.
     */
    static private File getExternalFilesDir(Context context) {
        // Call the method added in API Level 8 via reflection.
        File file = null;
        try {
            Method method = Context.class.getMethod("getExternalFilesDir", String.class);
            file = (File) method.invoke(context, (Object) null);
        } catch (SecurityException ex) {
            Log.d(TAG, "Unexpected reflection error.", ex);
        } catch (NoSuchMethodException ex) {
            Log.d(TAG, "Unexpected reflection error.", ex);
        } catch (IllegalArgumentException ex) {
            Log.d(TAG, "Unexpected reflection error.", ex);
        } catch (IllegalAccessException ex) {
            Log.d(TAG, "Unexpected reflection error.", ex);
        } catch (InvocationTargetException ex) {
            Log.d(TAG, "Unexpected reflection error.", ex);
        }
        return file;
    }
    
    private final Context context;
    private final File file;
    private final ContentResolver contentResolver;

    /**
     * Creates a new instance
     *
     * @param context The context
     * @param file The file
     */
    public MediaFile(Context context, File file) {
        this.file = file;
        this.context = context;
        this.contentResolver = context.getContentResolver();
    }

    /**
     * Deletes the file
     *
     * @return True if the file was deleted
     * @throws IOException
     *             if the API is not supported
     */
    public boolean delete() throws IOException {
        if (!SUPPORTED) {
            throw new IOException("MediaFile API not supported by device.");
        }
        boolean success;
        // A file that does not exist counts as deleted.
        if (!file.exists()) {
            success = true;
        } else {
            // A non-empty directory is never removed.
            if (file.isDirectory() && file.list() != null && file.list().length > 0) {
                success = false;
            } else {
                // Delete the file
                String where = MediaStore.Files.FileColumns.DATA + "=?";
                String[] selectionArgs = new String[] { file.getAbsolutePath() };
                // Removal goes through the media provider, not File.delete(). Success is judged
                // only by whether the file is gone afterwards.
                contentResolver.delete(ContentUriUtil.FILES_URI, where, selectionArgs);
                if (file.exists()) {
                    // Try to update the media scanner
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.Files.FileColumns.DATA, file.getAbsolutePath());
                    contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    contentResolver.delete(ContentUriUtil.FILES_URI, where, selectionArgs);
                }
                success = !file.exists();
            }
        }
        return success;
    }

    /**
     * Gets the File for this object
     *
     * @return The file for this object
     */
    public File getFile() {
        return file;
    }

    /**
     * Gets the album id for the temporary track
     *
     * @return The album id, 0 if unable to retrieve it
     */
    private int getTemporaryAlbumId() {
        // Install the temporary track
        File temporaryTrack;
        try {
            // Callers treat 0 as failure. It is returned when the track cannot be installed or no
            // row can be read back.
            temporaryTrack = installTemporaryTrack();
        } catch (IOException ex) {
            return 0;
        }
        // No external files folder, so no track.
        if (temporaryTrack == null) {
            return 0;
        }

        // See if the track exists
        Cursor query;
        String[] selectionArgs = new String[] { temporaryTrack.getAbsolutePath() };
        query = contentResolver.query(ContentUriUtil.FILES_URI, ALBUM_PROJECTION,
                MediaStore.Files.FileColumns.DATA + "=?", selectionArgs, null);
        // With no row yet, the track is registered as an mp3 music file so the provider gives it
        // an album.
        if (query == null || !query.moveToFirst()) {
            // If not, insert it into the database
            if (query != null) {
                query.close();
            }
            ContentValues values = new ContentValues();
            values.put(MediaStore.Files.FileColumns.DATA, temporaryTrack.getAbsolutePath());
            values.put(MediaStore.Files.FileColumns.TITLE, "{MediaWrite Workaround}");
            values.put(MediaStore.Files.FileColumns.SIZE, temporaryTrack.length());
            values.put(MediaStore.Files.FileColumns.MIME_TYPE, "audio/mpeg");
            values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, true);
            contentResolver.insert(ContentUriUtil.FILES_URI, values);
        }
        // Query the album id
        query = contentResolver.query(ContentUriUtil.FILES_URI, ALBUM_PROJECTION,
               MediaStore.Files.FileColumns.DATA + "=?", selectionArgs, null);
        int albumId = 0;
        if (query != null) {
            if (query.moveToFirst()) {
                long audioId = query.getInt(0);
                albumId = query.getInt(1);
                int mediaType = query.getInt(2);
                query.close();

                // Make sure we got it in the media store
                ContentValues cv = new ContentValues();
                boolean needToUpdate = false;
                // A zero album id is replaced by a fixed nonzero id and a non-audio media type by
                // audio. The row is then read again for the final album id.
                if (albumId == 0) {
                    cv.put(MediaStore.Audio.AudioColumns.ALBUM_ID, 13371337);
                    needToUpdate = true;
                }
                if (mediaType != MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO) {
                    cv.put(MediaStore.Files.FileColumns.MEDIA_TYPE,
                            MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO);
                    needToUpdate = true;
                }
                if (needToUpdate) {
                    // audioId is numeric, so it is written into the where clause with no selection
                    // argument.
                    contentResolver.update(ContentUriUtil.FILES_URI, cv, MediaStore.Files.FileColumns._ID + '=' + audioId, null);
                }
                query = contentResolver.query(ContentUriUtil.FILES_URI, ALBUM_PROJECTION,
                        MediaStore.Files.FileColumns.DATA + "=?", selectionArgs, null);
                if (query != null) {
                    try {
                        if (query.moveToFirst()) {
                            albumId = query.getInt(1);
                        } else {
                            albumId = 0;
                        }
                    } finally {
                        query.close();
                    }
                } else {
                    albumId = 0;
                }
            } else {
                query.close();
            }
        }
        return albumId;
    }

    /**
     * Installs the temporary music file (if it doesn't exist)
     *
     * @return The file for the temporary music track, or null if it is unavailable
     */
    private File installTemporaryTrack() throws IOException {
        // Make the temporary file location
        File temporaryTrack;
        File externalFilesDir = getExternalFilesDir(context);
        if (externalFilesDir == null) {
            temporaryTrack = null;
        } else {
            // Copied from the raw resource only once; an existing temptrack.mp3 is reused as is.
            temporaryTrack = new File(externalFilesDir, "temptrack.mp3");

            // See if the file exists
            if (!temporaryTrack.exists()) {
                // If not, copy it
                InputStream in = null;
                OutputStream out = null;
                try {
                    in = context.getResources().openRawResource(R.raw.temptrack);
                    out = new FileOutputStream(temporaryTrack);
                    byte[] buf = new byte[4096];
                    int len;
                    while ((len = in.read(buf)) != -1) {
                        out.write(buf, 0, len);
                    }
                } finally {
                    // A failure while closing gives up on the track
                    try {
                        if (in != null) {
                            in.close();
                        }
                        if (out != null) {
                            out.close();
                        }
                    } catch (IOException ex) {
                        return null;
                    }
                }
            }
        }

        return temporaryTrack;
    }

    /**
     * Creates the directory named by this file.
     *
     * @return true if the directory exists afterwards, false on failure or if
     *         the file exists but is not a directory.
     * @throws IOException if the album id of the temporary track is unavailable
     */
    public boolean mkdir() throws IOException {
        if (file.exists()) {
            // nothing to do
            return file.isDirectory();
        }

        File tmpFile = new File(file, ".MediaWriteTemp");

        // Get the album id for the temporary track
        int albumId = getTemporaryAlbumId();
        // A zero album id makes mkdir throw rather than return false.
        if (albumId == 0) {
            throw new IOException("Fail");
        }

        // Try to set the album art
        Uri albumUri = Uri.parse(ALBUM_ART_URI + "/" + albumId);
        ContentValues values = new ContentValues();

        // Add the value
        values.put(MediaStore.MediaColumns.DATA, tmpFile.getAbsolutePath());
        // Update first. A new album-art row is inserted only when no row for this album id was
        // changed.
        if (contentResolver.update(albumUri, values, null, null) == 0) {
            // Not existing, add it
            values.put(MediaStore.Audio.AlbumColumns.ALBUM_ID, albumId);
            contentResolver.insert(Uri.parse(ALBUM_ART_URI), values);

        }

        // Test the open file descriptor
        try {
            // Opening the album art is the step expected to make the provider touch tmpFile's
            // path. Any failure is only logged, and the outcome is decided by file.exists() below.
            ParcelFileDescriptor fd = contentResolver.openFileDescriptor(albumUri, "r");
            fd.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            // Always remove the file
            MediaFile tmpMediaFile = new MediaFile(context, tmpFile);
            // The result of this delete is ignored.
            tmpMediaFile.delete();

        }

        // Check whether the directory was actually created.
        return file.exists();

    }

    /**
     * Opens the file for writing, creating it first if necessary.
     *
     * @return An output stream to write to the file
     */
    public OutputStream write() throws IOException {
        if (!SUPPORTED) {
            throw new IOException("MediaFile API not supported by device.");
        }
        // Trimmed first, so ".nomedia" with surrounding spaces is refused too.
        if (NO_MEDIA.equals(file.getName().trim())) {
            throw new IOException("Unable to create .nomedia file via media content provider API.");
        }
        if (file.exists() && file.isDirectory()) {
            throw new IOException("File exists and is a directory.");
        }

        // Delete the file if it exists
        String where = MediaStore.Files.FileColumns.DATA + "=?";
        String[] selectionArgs = new String[] { file.getAbsolutePath() };
        // Any existing row for the path is removed before a fresh one is inserted.
        this.contentResolver.delete(ContentUriUtil.FILES_URI, where, selectionArgs);
        // Create the record
        ContentValues values = new ContentValues();
        values.put(MediaStore.Files.FileColumns.DATA, file.getAbsolutePath());
        values.put(MediaStore.Files.FileColumns.SIZE, 1024);
        Uri row = this.contentResolver.insert(ContentUriUtil.FILES_URI, values);
        if (row == null) {
            throw new IOException("Internal error.");
        }

        // Write the data
        OutputStream out;

        // Callers must check for null: a stream that cannot be opened is logged and null is
        // returned instead of throwing.
        try {
            out = this.contentResolver.openOutputStream(row);
        } catch (Exception ex) {
            ex.printStackTrace();
            out = null;
        }

        return out;
    }

}
