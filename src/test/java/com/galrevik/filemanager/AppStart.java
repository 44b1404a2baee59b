package com.galrevik.filemanager;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galrevik.filemanager.ui.activities.Home2Activity;
import com.galrevik.filemanager.ui.customview.HomeView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileOutputStream;
import java.util.Arrays;

/**
 * The app's start (README): registers the host stand-ins (the wallpaper service among them), opens
 * the launcher activity under Robolectric, prints the texts the screen shows and writes
 * target/start.png. Not part of the test run (no Test suffix).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = WallpaperStandIn.class)
public class AppStart {
    /**
     * Runs as a test only so the Robolectric runner builds the Android environment; it asserts
     * nothing, and any failure to start or to write the file throws.
     */
    @Test
    public void start() throws Exception {
        TestHost.install();
        // the Drive stand-in server over an empty folder, which the setting gdrive.root.url names
        host.drive.DriveStandIn.start(java.nio.file.Files.createTempDirectory("drive").toFile());
        // the Dropbox stand-in keeps the account's files in target/dropbox
        java.io.File dropbox = new java.io.File("target/dropbox");
        dropbox.mkdirs();
        // Set before startHome, so the property is in place while the activity starts.
        System.setProperty(com.dropbox.client2.DropboxAPI.ROOT_PROPERTY, dropbox.getAbsolutePath());
        Home2Activity activity = TestHost.startHome();
        View root = activity.getWindow().getDecorView();
        printTexts(root);
        // The decor view has its final size here because setup in startHome has laid it out;
        // ARGB_8888 keeps the alpha of the drawn window.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: target/start.png (" + root.getWidth() + "x" + root.getHeight() + ")");
    }

    private static void printTexts(View view) {
        // A hidden or gone view is skipped together with all of its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("text: " + ((TextView) view).getText());
        } else if (view instanceof HomeView) {
            // For a HomeView the labels are read by reflection from its mTextArray field; a
            // TextView with empty text prints nothing but is still walked.
            System.out.println("home labels: " + Arrays.toString((String[]) ReflectionHelpers.getField(view, "mTextArray")));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
