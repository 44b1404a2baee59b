/*
 * Fills the shared DocCache from CacheManager with pictures, videos, music and documents, then
 * tells the app that preloading is done. start runs the four loaders one after another on the
 * calling thread, and each one queries its source and stores the result in the same DocCache.
 * Music and document lists first lose any entry that HideFileManager reports as hidden. Only after
 * all four loaders return is the finish broadcast posted to the main thread.
 */
package com.galrevik.filemanager.cache;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.galrevik.filemanager.broadcast.TBroadcastSender;
import com.galrevik.filemanager.datacenter.doc.AllDocuments;
import com.galrevik.filemanager.datacenter.music.MusicGroup;
import com.galrevik.filemanager.entities.FileInfo;
import com.galrevik.filemanager.entities.MusicVo;
import com.galrevik.filemanager.entities.Pic;
import com.galrevik.filemanager.entities.Video;
import com.galrevik.filemanager.model.PicModel;
import com.galrevik.filemanager.model.VideoModel;
import com.galrevik.filemanager.sql.HideFileManager;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * <pre>
 * 预加载文件缓存文件
 * </pre>
 */
public class PreloadCache {
	/**
	 * Bound to the main looper, so the finish broadcast always runs on the UI thread, whatever
	 * thread called start.
	 */
	private static final Handler handler = new Handler(Looper.getMainLooper());
	private final static String TAG = PreloadCache.class.getSimpleName();
	private Context mContext;

	public PreloadCache(Context context) {
		mContext = context;
	}

	/**
	 * 加载文件操作
	 */
	public void start() {
		loadPicData();
		loadVideoData();
		loadMusicData();
		loadDocumentData();

		// 加载完成发送广播通知
		handler.post(new Runnable() {
			@Override
			public void run() {
				TBroadcastSender.preloadFinish(mContext);
			}
		});
	}

	/**
	 * 加载图片数据
	 */
	private void loadPicData() {
		Log.d(TAG, "start preload picture");
		PicModel picMode = new PicModel(mContext);
		Map<String, List<Pic>> picGroupMap = picMode.getPicByDay(0, -1, true);

		// Pictures go into the cache exactly as the model returns them, with no hidden-file
		// filtering and no empty check.
		DocCache docCache = CacheManager.getInstance().getDocCache();
		docCache.putPics(picGroupMap);
		Log.d(TAG, "finish preload picture");
	}

	/**
	 * 加载文档
	 */
	private void loadDocumentData() {
		Log.d(TAG, "start preload document");
		AllDocuments allDocuments = new AllDocuments(mContext);
		List<FileInfo> docsFileList = allDocuments.queryDocuments();
		// An empty or null result returns early, so the cache is not written and the finish log
		// line is skipped.
		if (docsFileList == null || docsFileList.isEmpty()) {
			return;
		}
		// 过滤隐藏的文件
		HideFileManager hideMgr = new HideFileManager();
		Iterator<FileInfo> iter = docsFileList.iterator();
		// Removing through the iterator avoids a ConcurrentModificationException, but it requires
		// queryDocuments to return a modifiable list.
		while (iter.hasNext()) {
			String path = iter.next().getPath();
			if (hideMgr.isHideFuzzyMatching(mContext, path, 3)) {
				iter.remove();
			}
		}
		// 设置文档数据
		DocCache docCache = CacheManager.getInstance().getDocCache();
		docCache.putDocs(docsFileList);
		Log.d(TAG, "finish preload document");
	}

	/**
	 * 加载视频列表
	 */
	private void loadVideoData() {
		Log.d(TAG, "start preload video");
		VideoModel videoModel = new VideoModel(mContext);
		Map<String, List<Video>> videoList = videoModel.getVideoList(0, -1, true);

		DocCache docCache = CacheManager.getInstance().getDocCache();

		docCache.putVideos(videoList);
		Log.d(TAG, "finish preload video");
	}

	/**
	 * 加载音乐数据
	 */
	private void loadMusicData() {
		Log.d(TAG, "start preload music");
		List<MusicVo> songsFileList = MusicGroup.getInstance().queryMusicFileData(mContext, 0, -1L, -1, -1);
		if (songsFileList == null || songsFileList.isEmpty()) {
			return;
		}
		// 过滤隐藏的文件
		HideFileManager hideMgr = new HideFileManager();
		Iterator<MusicVo> iter = songsFileList.iterator();
		while (iter.hasNext()) {
			String path = iter.next().getPath();
			if (hideMgr.isHideFuzzyMatching(mContext, path, 1)) {
				iter.remove();
			}
		}
		// 设置音乐数据
		DocCache docCache = CacheManager.getInstance().getDocCache();
		docCache.putSongs(songsFileList);
		Log.d(TAG, "finish preload music");
	}

}
