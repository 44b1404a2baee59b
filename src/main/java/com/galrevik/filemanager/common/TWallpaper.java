/*
 * Acts on an image file path in two ways. setAs hands the file to whichever app the user picks for
 * ACTION_ATTACH_DATA. setWallPaper runs a background task that loads the image within the screen
 * size, scales it to the display height, applies the stored rotation and installs it as the system
 * wallpaper, showing a progress indicator on the UI thread meanwhile. Failures are printed and
 * otherwise ignored.
 */
package com.galrevik.filemanager.common;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.DisplayMetrics;

import com.galrevik.filemanager.dark.R;
import com.galrevik.filemanager.imageloader.ImageLoader;
import com.galrevik.filemanager.ui.TDaisyProgressBar;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class TWallpaper{
	
	public static void setAs(Activity act, String path){
		Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
		intent.setDataAndType(Uri.fromFile(new File(path)), "image/*");
		
		try {
			act.startActivity(Intent.createChooser(intent, act.getString(R.string.menu_pic_set_as)));
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	public static void setWallPaper(Activity act, String path){
		new SetWallPaperTask(act).execute(path);
	}
	
	
	private static class SetWallPaperTask extends AsyncTask<Object, Void, Void>{
		
		private Activity mActivity;
		private TDaisyProgressBar mDaisyProgressBar;
		
		public SetWallPaperTask(Activity act){
			mActivity = act;
		}
		
		@Override
		protected Void doInBackground(Object... params) {
			String path = (String)params[0];
			
	    	DisplayMetrics dm = new DisplayMetrics();
	    	mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
	    	int height = dm.heightPixels;
	    	int width = dm.widthPixels;
	    	
	    	// The load is bounded by the screen dimensions, and a null result skips all the work
	    	// below.
	    	Bitmap bm = ImageLoader.load(mActivity, path, width, height, 1024 * 1024);
			if (bm != null) {
				int angle = PictureUtil.readPictureAngle(path);
				Matrix mt = new Matrix();
				// The factor comes from height only and is applied to both axes, keeping the
				// aspect ratio: a 960-pixel-high bitmap on a 1920-pixel screen gives 2.0, so its
				// width doubles as well.
				float sy = (float)height / bm.getHeight();
				mt.setScale(sy, sy);
				// Rotate after scaling so the scale is kept
				if(angle != 0)
					mt.postRotate(angle);
				
				try{
					Bitmap tmp = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), mt, true);
					// createBitmap can return the same instance, so the source is recycled only
					// when a new bitmap was made.
					if (tmp != null && bm != tmp) {
						bm.recycle();
						bm = tmp;
					}
				}catch(OutOfMemoryError err){
					err.printStackTrace();
					// Returning early still reaches onPostExecute, so the progress indicator is
					// dismissed.
					return null;
				}
				
				WallpaperManager wmg = WallpaperManager.getInstance(mActivity);
				try {
					wmg.setBitmap(bm);
					bm.recycle();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			
			return null;
		}
		
		@Override
		protected void onPreExecute() {
			// This runs on the UI thread before doInBackground, and onPostExecute depends on the
			// indicator created here.
			mDaisyProgressBar = new TDaisyProgressBar(mActivity);
	    	mDaisyProgressBar.show();
			super.onPreExecute();
		}
		
		@Override
		protected void onPostExecute(Void result) {
			mDaisyProgressBar.dismiss();
        	mDaisyProgressBar = null;
			super.onPostExecute(result);
		}
	}
	
	
}
