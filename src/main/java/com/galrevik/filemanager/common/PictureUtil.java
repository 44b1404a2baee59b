/*
 * Reads the rotation that an image file's EXIF orientation tag asks for, and turns a bitmap by a
 * given angle; used together, they show a photo upright.
 */
package com.galrevik.filemanager.common;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.IOException;

/**
 * EXIF rotation of pictures.
 */
public class PictureUtil {
    private static final String TAG = PictureUtil.class.getSimpleName();

    /**
     * The clockwise rotation in degrees that the picture's EXIF orientation asks for; 0 when it has
     * none or cannot be read.
     */
    public static int readPictureAngle(String path) {
        try {
            ExifInterface exif = new ExifInterface(path);
            // Mirrored orientations and a missing tag fall to the default and give 0.
            switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }

    public static Bitmap rotateImage(Bitmap bitmap, int angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        // The whole source is drawn through the rotation matrix with filtering on; at 90 or 270
        // the width and height swap, so 400x300 becomes 300x400.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
