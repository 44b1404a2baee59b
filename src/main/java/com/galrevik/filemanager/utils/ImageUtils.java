/*
 * Finds or builds a PNG thumbnail for a video in a cache folder and returns its path, or null on
 * failure. If the cache file already exists it is returned at once. Otherwise an empty file is
 * created and filled from the media store's micro thumbnail. The file is removed again if writing
 * fails.
 */
package com.galrevik.filemanager.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.util.Log;

import com.galrevik.filemanager.common.CommonStaticMethods;
import com.galrevik.filemanager.entities.Video;

import java.io.File;
import java.io.FileOutputStream;

public class ImageUtils {

	private static final String TAG = "ImageUtils";

	public static String findOrCreateVideoThumbnail(Context context, Video video, String cachePath, int kind) {
		String filePath = video.getPath();
        Log.i(TAG, "视频路径：" + filePath);

        Bitmap bitmap = null;
        File file = null;
		try {
			String fileName = CommonStaticMethods.getFileNameFromPath(filePath);
            Log.i(TAG, "视频名称：" + fileName);
            Log.i(TAG, "缩略图存放目录：" + cachePath);

			String md5Name = StringUtils.MD5Encode(fileName);
			// cachePath is joined without a separator, so it must end with one; the name comes
			// from the file name alone, so videos with the same name in different folders map to
			// the same cache file.
			String thumbnailPath = cachePath + md5Name + ".png";
            Log.i(TAG, "缩略图路径：" + thumbnailPath);

            file = new File(thumbnailPath);
			if (file.exists()) {
                Log.i(TAG, "缩略图已经存在:" + thumbnailPath);
                return thumbnailPath;
			}

            // createNewFile returns false if the file appeared since the exists check or cannot be
            // made; in both cases no path is returned.
            boolean created = file.createNewFile();
            if (!created) {
                Log.e(TAG, "创建文件失败，视频文件为：" + filePath);
                return null;
            }

            // The video is looked up by its media store id at the fixed micro size; a null bitmap
            // makes the compress call throw, which ends in the catch below.
            bitmap = MediaStore.Video.Thumbnails.getThumbnail(context.getContentResolver(), video.getOrigId(), MediaStore.Video.Thumbnails.MICRO_KIND, null);

			FileOutputStream out = new FileOutputStream(file);
			// PNG is lossless, so the quality value 90 has no effect.
			boolean bOk = bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);

			out.flush();
			out.close();
            if (bOk) {
                Log.i(TAG, "缩略图创建成功:" + thumbnailPath);
                return thumbnailPath;
            } else {
                Log.e(TAG, "缩略图创建失败，视频文件为：" + filePath);
                file.delete();
            }

		} catch (Exception e) {
            Log.e(TAG, "缩略图抛异常，视频文件为：" + filePath);
			e.printStackTrace();
			// An empty or partial file would be taken as the thumbnail by every later call.
			if (file != null) {
				file.delete();
			}
		}
		return null;
	}

}
