/*
 * Prepares each test's host: a fresh mounted external storage, the media content provider and
 * cleared app caches. It then writes text, picture and song files onto that storage and drives the
 * home screen. Files go under the folder that install has named. waitFor is the shared way to let
 * posted and background work finish: it idles the main looper in a loop until a deadline. The
 * activity helpers chain together so a test can open the home screen, tap an icon and build the
 * activity that the tap launched.
 */
package com.galrevik.filemanager;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.graphics.Color;
import android.os.Environment;

import com.galrevik.filemanager.dark.R;
import com.galrevik.filemanager.ui.activities.Home2Activity;
import com.galrevik.filemanager.ui.customview.HomeView;
import com.galrevik.filemanager.ui.customview.IconObj;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import com.galrevik.filemanager.cache.CacheManager;
import com.galrevik.filemanager.utils.TEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import host.media.MediaStoreProvider;

/**
 * Registers the host stand-ins (stubs/host, a mounted external storage) and writes files onto
 * the stand-in storage.
 */
public final class TestHost {
    /**
     * Holds only static helpers and is never instantiated.
     */
    private TestHost() {
    }

    public static void install() {
        // Named here, not on first use: a background thread of the last test that asks for the
        // storage between the tests would otherwise hand this test the last test's folder.
        ShadowEnvironment.setExternalStorageDirectory(RuntimeEnvironment.getTempDirectory().createIfNotExists("external-cache"));
        // Mounted, so the app treats the storage as present and writable.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Robolectric serves queries for MediaStoreProvider.AUTHORITY from this provider.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStoreProvider.AUTHORITY);
        // Each test has a new storage folder; the app caches the storage path and listings for the
        // life of its process, so a new test starts like a new process.
        ReflectionHelpers.setStaticField(TEnvironment.class, "externalStorageSet", null);
        CacheManager.getInstance().clearAllCache();
    }

    /**
     * Resolves against the folder that install named, so install must run first; an empty path
     * gives the storage root itself.
     */
    public static File storage(String relativePath) {
        return new File(Environment.getExternalStorageDirectory(), relativePath);
    }

    public static File write(String relativePath, String text) throws IOException {
        File file = storage(relativePath);
        // Missing parent folders are created, and an existing file is overwritten.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    /** A small PNG, taken (modified) at the given time. */
    public static File picture(String relativePath, long takenMillis) throws IOException {
        File file = storage(relativePath);
        file.getParentFile().mkdirs();
        // An 8x8 image filled with red, written at full PNG quality.
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The time is set after the stream has closed, because the write would move it again.
        file.setLastModified(takenMillis);
        return file;
    }

    /** An MP3 of one silent frame, tagged with ID3v2.3 title, artist, album and year. */
    public static File song(String relativePath, String title, String artist, String album, String year) throws IOException {
        File file = storage(relativePath);
        file.getParentFile().mkdirs();
        java.io.ByteArrayOutputStream frames = new java.io.ByteArrayOutputStream();
        String[][] tags = {{"TIT2", title}, {"TPE1", artist}, {"TALB", album}, {"TYER", year}};
        for (String[] tag : tags) {
            // A null value leaves its frame out of the tag altogether.
            if (tag[1] == null) {
                continue;
            }
            byte[] text = tag[1].getBytes(StandardCharsets.ISO_8859_1);
            frames.write(tag[0].getBytes(StandardCharsets.ISO_8859_1));
            // Each frame's size counts its text plus one leading encoding byte. The header that
            // follows is four big-endian size bytes, two zero flag bytes, then that encoding byte
            // 0, which marks ISO-8859-1 text. For the title "Hi" the size is 3, written as 00 00
            // 00 03.
            int size = text.length + 1;
            frames.write(new byte[] {(byte) (size >> 24), (byte) (size >> 16), (byte) (size >> 8), (byte) size, 0, 0, 0});
            frames.write(text);
        }
        // The tag size in the ten-byte header is stored syncsafe, seven bits per byte, so no byte
        // has its top bit set; a size of 200 is written as 0, 0, 1, 72.
        int size = frames.size();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[] {'I', 'D', '3', 3, 0, 0, (byte) ((size >> 21) & 0x7f), (byte) ((size >> 14) & 0x7f),
                    (byte) ((size >> 7) & 0x7f), (byte) (size & 0x7f)});
            out.write(frames.toByteArray());
            // After the tag come a four-byte frame header and 413 zero bytes, which together make
            // the one silent frame.
            out.write(new byte[] {(byte) 0xFF, (byte) 0xFB, (byte) 0x90, 0x64});
            out.write(new byte[413]);
        }
        return file;
    }

    /** Runs the main looper until the condition holds (background work posts back to it). */
    public static void waitFor(java.util.function.BooleanSupplier condition) {
        // Gives the condition 20 seconds of wall-clock time before the test fails.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // Idling runs what background threads have posted to the main looper; the short sleep
            // lets those threads make progress between checks.
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Opens the home screen from the launcher and waits until its ring takes taps. */
    public static Home2Activity startHome() {
        // Starts from the package's own launch intent, so the manifest's launcher entry decides
        // what opens; setup takes the activity through create, start and resume.
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Home2Activity activity = Robolectric.buildActivity(Home2Activity.class, launcher).setup().get();
        final HomeView home = (HomeView) activity.findViewById(R.id.home_view);
        // the ring takes taps once its usage animation has run
        waitFor(() -> (Boolean) ReflectionHelpers.getField(home, "mLoadInit"));
        // the icons' places are laid out on the first draw
        home.draw(new Canvas(Bitmap.createBitmap(home.getWidth(), home.getHeight(), Bitmap.Config.ARGB_8888)));
        return activity;
    }

    /** Taps the home ring's icon with the given HomeView.ACTIVITY_* id. */
    public static void tapHomeIcon(Home2Activity activity, int id) {
        HomeView home = (HomeView) activity.findViewById(R.id.home_view);
        // The icon array is indexed by the HomeView.ACTIVITY_* ids, so the id picks the icon
        // directly.
        IconObj[] icons = ReflectionHelpers.getField(home, "mIconArr");
        RectF rect = icons[id].getRect();
        long now = SystemClock.uptimeMillis();
        // A down and an up at the icon's center, 50 ms apart, make one tap; idling afterwards runs
        // what the tap posted.
        home.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, rect.centerX(), rect.centerY(), 0));
        home.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, rect.centerX(), rect.centerY(), 0));
        ShadowLooper.idleMainLooper();
    }

    /** The next activity that the given one starts, waiting for background work that starts it. */
    public static Intent nextStarted(android.app.Activity from) {
        // Peeking leaves the intent queued, and the get that follows removes it, so each started
        // activity is returned once.
        waitFor(() -> org.robolectric.Shadows.shadowOf(from).peekNextStartedActivity() != null);
        return org.robolectric.Shadows.shadowOf(from).getNextStartedActivity();
    }

    /** Builds the activity that the given one started last, as the system would. */
    public static <T extends android.app.Activity> T follow(android.app.Activity from, Class<T> cls) {
        Intent next = nextStarted(from);
        // Compares the class name with the intent's component, so an intent for any other activity
        // fails and names what was started.
        if (next == null || !cls.getName().equals(next.getComponent().getClassName())) {
            throw new AssertionError("expected " + cls.getSimpleName() + " to start, got " + next);
        }
        // The returned activity is set up through resume, like the first one.
        return Robolectric.buildActivity(cls, next).setup().get();
    }
}
