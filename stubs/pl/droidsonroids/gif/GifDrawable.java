package pl.droidsonroids.gif;

import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import java.io.File;
import java.io.IOException;

/**
 * Stand-in for android-gif-drawable's GifDrawable, whose decoder is an Android-only native library
 * that cannot load in this host: it shows the GIF's first frame with Android's own decoder.
 */
public class GifDrawable extends BitmapDrawable {
    public GifDrawable(File file) throws IOException {
        // Unlike the library, which rejects data that is not GIF, any image BitmapFactory decodes
        // is accepted.
        super(null, BitmapFactory.decodeFile(file.getPath()));
        if (getBitmap() == null) {
            throw new IOException("not a GIF image: " + file);
        }
    }

    public void recycle() {
        getBitmap().recycle();
    }
}
