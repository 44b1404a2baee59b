package host.media;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Host stand-in for the platform's media store (authority "media"), which Robolectric lacks. It is
 * not part of the app: the start and the tests register it. It indexes the files under the
 * external storage directory into an SQLite table "files" (with the views images, video and
 * audio), and hands projection, selection, selection args and sort order to SQLite unchanged, as
 * the platform's old provider did, so selections that close the WHERE parenthesis and add GROUP BY
 * or ORDER BY followed by "--" run as written. The index is brought up to date before each call.
 */
public class MediaStoreProvider extends ContentProvider {
    public static final String AUTHORITY = "media";
    private static final int FORMAT_DIRECTORY = 0x3001;
    private SQLiteDatabase mDb;

    @Override
    public boolean onCreate() {
        mDb = SQLiteDatabase.create(null);
        mDb.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT UNIQUE, _size INTEGER,"
                + " format INTEGER, parent INTEGER, date_added INTEGER, date_modified INTEGER, mime_type TEXT,"
                + " media_type INTEGER, title TEXT, title_key TEXT, _display_name TEXT, bucket_id INTEGER,"
                + " bucket_display_name TEXT, datetaken INTEGER, orientation INTEGER, duration INTEGER,"
                + " artist TEXT, artist_id INTEGER, artist_key TEXT, album TEXT, album_id INTEGER, album_key TEXT,"
                + " year INTEGER, is_music INTEGER, is_ringtone INTEGER, is_alarm INTEGER, is_notification INTEGER,"
                + " is_podcast INTEGER)");
        mDb.execSQL("CREATE VIEW images AS SELECT * FROM files WHERE media_type=1");
        mDb.execSQL("CREATE VIEW audio AS SELECT * FROM files WHERE media_type=2");
        mDb.execSQL("CREATE VIEW video AS SELECT * FROM files WHERE media_type=3");
        return true;
    }

    /** content://media/external/{file,images/media,audio/media,video/media}[/id] */
    private static String table(Uri uri) {
        List<String> segments = uri.getPathSegments();
        String kind = segments.size() > 1 ? segments.get(1) : "";
        switch (kind) {
            case "images":
                return "images";
            case "audio":
                return "audio";
            case "video":
                return "video";
            default:
                return "files";
        }
    }

    private static String withId(Uri uri, String selection) {
        String last = uri.getLastPathSegment();
        if (last == null || !last.matches("\\d+")) {
            return selection;
        }
        return "_id=" + last + (selection == null ? "" : " AND (" + selection + ")");
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        sync();
        String where = withId(uri, selection);
        String sql = "SELECT " + (projection == null ? "*" : String.join(", ", projection)) + " FROM " + table(uri)
                + (where == null ? "" : " WHERE (" + where + ")")
                + (sortOrder == null ? "" : " ORDER BY " + sortOrder);
        Cursor cursor = mDb.rawQuery(sql, selectionArgs);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    /**
     * As the platform's provider did, deleting a row deletes the file it names.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        sync();
        String where = withId(uri, selection);
        String sql = "SELECT _data FROM " + table(uri) + (where == null ? "" : " WHERE (" + where + ")");
        List<String> paths = new ArrayList<String>();
        try (Cursor cursor = mDb.rawQuery(sql, selectionArgs)) {
            while (cursor.moveToNext()) {
                paths.add(cursor.getString(0));
            }
        }
        for (String path : paths) {
            File file = new File(path);
            if (!file.isDirectory() || file.list() == null || file.list().length == 0) {
                file.delete();
            }
            mDb.delete("files", "_data=?", new String[] {path});
        }
        if (!paths.isEmpty()) {
            notifyChanged();
        }
        return paths.size();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        sync();
        int count = mDb.update("files", values, withId(uri, selection), selectionArgs);
        if (count > 0) {
            notifyChanged();
        }
        return count;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = mDb.insert("files", null, values);
        if (id < 0) {
            return null;
        }
        notifyChanged();
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /**
     * A thumbnail (ContentResolver.loadThumbnail, which MediaStore's Thumbnails.getThumbnail calls):
     * the row's picture decoded from its own file and scaled to fit the size asked for in
     * ContentResolver.EXTRA_SIZE, as the platform's provider made them.
     */
    @Override
    public AssetFileDescriptor openTypedAssetFile(Uri uri, String mimeTypeFilter, Bundle opts) throws FileNotFoundException {
        sync();
        String path = null;
        try (Cursor cursor = mDb.rawQuery("SELECT _data FROM " + table(uri) + " WHERE _id=?",
                new String[] {uri.getLastPathSegment()})) {
            if (cursor.moveToNext()) {
                path = cursor.getString(0);
            }
        }
        Bitmap picture = path == null ? null : BitmapFactory.decodeFile(path);
        if (picture == null) {
            throw new FileNotFoundException("no thumbnail for " + uri);
        }
        Point size = opts == null ? null : opts.getParcelable(ContentResolver.EXTRA_SIZE);
        float scale = size == null ? 1 : Math.min(1, Math.min((float) size.x / picture.getWidth(), (float) size.y / picture.getHeight()));
        Bitmap thumbnail = Bitmap.createScaledBitmap(picture, Math.max(1, Math.round(picture.getWidth() * scale)),
                Math.max(1, Math.round(picture.getHeight() * scale)), true);
        try {
            File file = File.createTempFile("thumb", ".png", getContext().getCacheDir());
            try (FileOutputStream out = new FileOutputStream(file)) {
                thumbnail.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            ParcelFileDescriptor fd = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
            file.delete();
            return new AssetFileDescriptor(fd, 0, AssetFileDescriptor.UNKNOWN_LENGTH);
        } catch (IOException e) {
            throw new FileNotFoundException(e.getMessage());
        }
    }

    private void notifyChanged() {
        getContext().getContentResolver().notifyChange(MediaStore.Files.getContentUri("external"), null);
        getContext().getContentResolver().notifyChange(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null);
    }

    /** Brings the index in line with the files on the external storage. */
    private synchronized void sync() {
        Map<String, long[]> known = new HashMap<String, long[]>();
        try (Cursor cursor = mDb.rawQuery("SELECT _id, _data, _size, date_modified FROM files", null)) {
            while (cursor.moveToNext()) {
                known.put(cursor.getString(1), new long[] {cursor.getLong(0), cursor.getLong(2), cursor.getLong(3)});
            }
        }
        Set<String> seen = new HashSet<String>();
        boolean changed = false;
        // As on the platform, the storage root has no row: what lies in it has parent 0.
        File[] top = Environment.getExternalStorageDirectory().listFiles();
        if (top != null) {
            Arrays.sort(top);
            for (File file : top) {
                changed |= walk(file, 0, false, known, seen);
            }
        }
        for (String path : known.keySet()) {
            if (!seen.contains(path)) {
                mDb.delete("files", "_data=?", new String[] {path});
                changed = true;
            }
        }
        if (changed) {
            notifyChanged();
        }
    }

    private boolean walk(File file, long parentId, boolean noMedia, Map<String, long[]> known, Set<String> seen) {
        String path = file.getAbsolutePath();
        seen.add(path);
        long[] old = known.get(path);
        long modified = file.lastModified() / 1000;
        long size = file.isDirectory() ? 0 : file.length();
        boolean changed = false;
        long id;
        if (old != null && old[1] == size && old[2] == modified) {
            id = old[0];
        } else {
            ContentValues values = describe(file, parentId, noMedia);
            if (old == null) {
                id = mDb.insert("files", null, values);
            } else {
                id = old[0];
                mDb.update("files", values, "_id=?", new String[] {String.valueOf(id)});
            }
            changed = true;
        }
        File[] children = file.isDirectory() ? file.listFiles() : null;
        if (children != null) {
            boolean childNoMedia = noMedia || new File(file, ".nomedia").exists();
            Arrays.sort(children);
            for (File child : children) {
                changed |= walk(child, id, childNoMedia, known, seen);
            }
        }
        return changed;
    }

    private static ContentValues describe(File file, long parentId, boolean noMedia) {
        ContentValues values = new ContentValues();
        String name = file.getName();
        File parent = file.getParentFile();
        values.put("_data", file.getAbsolutePath());
        values.put("_display_name", name);
        values.put("parent", parentId);
        values.put("date_added", file.lastModified() / 1000);
        values.put("date_modified", file.lastModified() / 1000);
        values.put("bucket_id", parent == null ? 0 : parent.getAbsolutePath().toLowerCase(Locale.US).hashCode());
        values.put("bucket_display_name", parent == null ? "" : parent.getName());
        if (file.isDirectory()) {
            values.put("format", FORMAT_DIRECTORY);
            values.put("_size", 0);
            values.put("media_type", MediaStore.Files.FileColumns.MEDIA_TYPE_NONE);
            values.put("title", name);
            return values;
        }
        int dot = name.lastIndexOf('.');
        String title = dot > 0 ? name.substring(0, dot) : name;
        String mime = dot > 0 ? MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(dot + 1).toLowerCase(Locale.US)) : null;
        int mediaType = MediaStore.Files.FileColumns.MEDIA_TYPE_NONE;
        if (mime != null && !noMedia) {
            if (mime.startsWith("image/")) {
                mediaType = MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE;
            } else if (mime.startsWith("audio/")) {
                mediaType = MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO;
            } else if (mime.startsWith("video/")) {
                mediaType = MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO;
            }
        }
        values.put("_size", file.length());
        values.put("mime_type", mime);
        values.put("media_type", mediaType);
        values.put("datetaken", file.lastModified());
        values.put("duration", 0);
        if (mediaType == MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO) {
            Map<String, String> tags = readId3(file);
            title = tags.containsKey("TIT2") ? tags.get("TIT2") : title;
            String artist = tags.get("TPE1");
            String album = tags.get("TALB");
            String year = tags.containsKey("TYER") ? tags.get("TYER") : tags.get("TDRC");
            values.put("artist", artist == null ? "<unknown>" : artist);
            values.put("artist_key", artist == null ? null : artist.toLowerCase(Locale.US));
            values.put("artist_id", artist == null ? null : (long) Math.abs(artist.toLowerCase(Locale.US).hashCode()) + 1);
            values.put("album", album == null ? "<unknown>" : album);
            values.put("album_key", album == null ? null : album.toLowerCase(Locale.US));
            values.put("album_id", album == null ? null : (long) Math.abs(album.toLowerCase(Locale.US).hashCode()) + 1);
            values.put("year", year != null && year.matches("\\d{4}.*") ? Integer.valueOf(year.substring(0, 4)) : null);
            String folder = parent == null ? "" : parent.getName().toLowerCase(Locale.US);
            int ringtone = folder.equals("ringtones") ? 1 : 0;
            int notification = folder.equals("notifications") ? 1 : 0;
            int alarm = folder.equals("alarms") ? 1 : 0;
            values.put("is_ringtone", ringtone);
            values.put("is_notification", notification);
            values.put("is_alarm", alarm);
            values.put("is_podcast", 0);
            values.put("is_music", ringtone + notification + alarm == 0 ? 1 : 0);
        }
        values.put("title", title);
        values.put("title_key", title.toLowerCase(Locale.US));
        return values;
    }

    /** The text frames of an ID3v2.3/2.4 tag, as the platform's scanner read them. */
    private static Map<String, String> readId3(File file) {
        Map<String, String> tags = new HashMap<String, String>();
        try (InputStream in = new FileInputStream(file)) {
            byte[] header = new byte[10];
            if (in.read(header) != 10 || header[0] != 'I' || header[1] != 'D' || header[2] != '3' || header[3] < 3) {
                return tags;
            }
            int size = (header[6] & 0x7f) << 21 | (header[7] & 0x7f) << 14 | (header[8] & 0x7f) << 7 | (header[9] & 0x7f);
            byte[] tag = in.readNBytes(size);
            int pos = 0;
            while (pos + 10 <= tag.length && tag[pos] != 0) {
                String id = new String(tag, pos, 4, StandardCharsets.ISO_8859_1);
                int frameSize = header[3] == 4
                        ? (tag[pos + 4] & 0x7f) << 21 | (tag[pos + 5] & 0x7f) << 14 | (tag[pos + 6] & 0x7f) << 7 | (tag[pos + 7] & 0x7f)
                        : (tag[pos + 4] & 0xff) << 24 | (tag[pos + 5] & 0xff) << 16 | (tag[pos + 6] & 0xff) << 8 | (tag[pos + 7] & 0xff);
                if (frameSize <= 0 || pos + 10 + frameSize > tag.length) {
                    break;
                }
                if (id.startsWith("T")) {
                    Charset[] encodings = {StandardCharsets.ISO_8859_1, StandardCharsets.UTF_16, StandardCharsets.UTF_16BE, StandardCharsets.UTF_8};
                    int encoding = tag[pos + 10];
                    Charset charset = encoding >= 0 && encoding < 4 ? encodings[encoding] : StandardCharsets.ISO_8859_1;
                    tags.put(id, new String(tag, pos + 11, frameSize - 1, charset).replace("\u0000", "").trim());
                }
                pos += 10 + frameSize;
            }
        } catch (IOException e) {
            // no tags
        }
        return tags;
    }
}
