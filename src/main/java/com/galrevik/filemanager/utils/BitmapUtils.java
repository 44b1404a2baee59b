/*
 * Loads an image file into a downscaled RGB_565 bitmap, choosing the sample size from the file's
 * byte length. It then rotates the bitmap by the angle PictureUtil reads for the path. A missing
 * file or running out of memory while decoding gives null, and running out of memory while
 * rotating gives the unrotated bitmap.
 */
package com.galrevik.filemanager.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import com.galrevik.filemanager.common.PictureUtil;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;

/**
 * bitmap器
 * 
 */
public class BitmapUtils {
	private  static final String TAG = BitmapUtils.class.getSimpleName();
	public static Bitmap getBitMap(String path) {
		if (path != null && !path.equals("")) {
			Bitmap bitmap = null;
			ParcelFileDescriptor pfd = null;
			final int angle = PictureUtil.readPictureAngle(path);
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = getSampleSize(path);
			options.inDither = false;
			options.inPreferredConfig = Bitmap.Config.RGB_565;
			Log.v(TAG, "options.inSampleSize:" + options.inSampleSize);

			try {
				pfd = ParcelFileDescriptor.open(new File(path),
						ParcelFileDescriptor.MODE_READ_ONLY);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				return bitmap;
			}

			if (pfd != null) {
				FileDescriptor fd = pfd.getFileDescriptor();

				try {
					bitmap = BitmapFactory.decodeFileDescriptor(fd, null,
							options);
				} catch (OutOfMemoryError ex) {
					ex.printStackTrace();
					Log.e(TAG,
							" We have no memory to decodeFileDescriptor.");
				} finally {
					// The descriptor is closed whether decoding succeeded or not.
					closeSilently(pfd);
				}

				if (angle != 0 && bitmap != null) {
					Matrix m = new Matrix();
					int width = bitmap.getWidth();
					int height = bitmap.getHeight();
					m.setRotate(angle);
					try {
						Bitmap b2 = Bitmap.createBitmap(bitmap, 0, 0, width,
								height, m, true);
						// createBitmap can hand back the same object, so the source is recycled
						// only when a new bitmap was made.
						if (bitmap != b2) {
							Log.v(TAG, "bitmap != b2");
							bitmap.recycle();
							bitmap = b2;
						}
					} catch (OutOfMemoryError ex) {
						// We have no memory to rotate. Return the original
						// bitmap.
						ex.printStackTrace();
						Log.e(TAG,
								" We have no memory to rotate. Return the original bitmap");
					}
				}

			}

			return bitmap;
		}
		return null;
	}
	/**
	 * Close errors are swallowed so cleanup never replaces the decode result.
	 */
	private static void closeSilently(ParcelFileDescriptor c) {
		if (c == null)
			return;
		try {
			c.close();
		} catch (Throwable t) {
			// do nothing
		}
	}

	/**
	 * Maps file length to a decode divisor. For example, a 3 MB file is not under 2 MB but is
	 * under 4 MB, so it gets 4 and is decoded at a quarter of each side.
	 */
	private static int getSampleSize(String path) {
		int size = 0;
		File pathFile = new File(path);
		Log.d(TAG, "bitmap file length:" + pathFile.length());
		// A missing file reports length 0 and falls into this branch, giving full size.
		if (pathFile.length() < 400 * 1024) {
			size = 1;
		} else if (pathFile.length() < 2 * 1024 * 1024) {
			size = 2;
		} else if (pathFile.length() < 4 * 1024 * 1024) {
			size = 4;
		} else if (pathFile.length() < 6 * 1024 * 1024) {
			size = 6;
		} else if (pathFile.length() < 8 * 1024 * 1024) {
			size = 8;
		} else {
			size = 10;
		}
		Log.d(TAG, "opts.inSampleSize " + size);
		return size;
	}

}
