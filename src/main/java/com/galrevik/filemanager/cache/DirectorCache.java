/*
 * Caches directory listings of local paths in an LruCache keyed by path. Listings are cloned on
 * the way in and again on every read through CacheData.files, with each clone's checked flag
 * cleared, so callers never share file objects or selection state with the cache. put skips
 * storing when caching is turned off in settings, when the path has a nonempty prefix, or when the
 * listing is empty.
 */
package com.galrevik.filemanager.cache;

import android.content.Context;
import android.support.v4.util.LruCache;
import android.util.Log;

import com.galrevik.filemanager.common.SpConfig;
import com.galrevik.filemanager.common.TimeCostAnalyzer;
import com.galrevik.filemanager.common.Utils;
import com.galrevik.filemanager.core.TGlobalPath;
import com.galrevik.filemanager.entities.BaseFile;

import java.util.ArrayList;
import java.util.List;

public class DirectorCache {
    private static final String TAG = DirectorCache.class.getSimpleName();

    public class CacheData {
        private List<BaseFile> files = new ArrayList<BaseFile>();

        public CacheData(List<BaseFile> files) {
            this.files = copyFiles(files);
        }

        public List<BaseFile> files() {
            return copyFiles(files);
        }

        /**
         * Clones that throw CloneNotSupportedException are logged and left out, so the copy can be
         * shorter than the source; null in gives null out.
         */
        private List<BaseFile> copyFiles(List<BaseFile> srcFiles) {
            if (srcFiles == null) {
                return null;
            }
            TimeCostAnalyzer tca = new TimeCostAnalyzer("dir cache");
            tca.start();
            List<BaseFile> result = new ArrayList<BaseFile>();
            for (BaseFile file : srcFiles) {
                BaseFile newFile;
                try {
                    newFile = (BaseFile) file.clone();
                } catch (CloneNotSupportedException e) {
                    e.printStackTrace();
                    continue;
                }
                newFile.setChecked(false);
                result.add(newFile);
            }
            tca.complete("finish");
            return result;
        }
    }

    private static final int MAX_SIZE = 10240;
    /**
     * Size counts files, not directories: with three 5000-file listings the third put reaches
     * 15000, over 10240, and the least recently used listing is evicted, leaving 10000.
     */
    private LruCache<String, CacheData> cache = new LruCache<String, CacheData>(MAX_SIZE) {
        @Override
        protected int sizeOf(String key, CacheData value) {
            return value.files.size();
        }

    };

    public synchronized void put(Context context, String path, List<BaseFile> subFiles) {
        boolean isCloseCache = SpConfig.isCloseCache(context);
        if (isCloseCache) {
            Log.d(TAG, "cahce closed");
            return;
        } else if (!isLocalPath(path)) {
            Log.d(TAG, "no cache, not local path, " + path);
            return;
        } else if (subFiles == null || subFiles.size() == 0) {
            return;
        }
        synchronized (cache) {
            // Any existing listing for the path is dropped and replaced by a fresh copy.
            CacheData values = cache.get(path);
            if (values != null) {//has old, update
                cache.remove(path);
            }
            values = new CacheData(subFiles);
            cache.put(path, values);
        }
    }

    public synchronized CacheData get(String path) {
        return cache.get(path);
    }

    public synchronized boolean isCached(String path) {
        return cache.get(path) != null;
    }

    public synchronized void clear() {
        cache.evictAll();
    }

    public synchronized boolean isEmpty() {
        return cache.size() == 0;
    }

    /**
     * A path counts as local only when TGlobalPath finds no prefix in it.
     */
    private boolean isLocalPath(String path) {
        String strPrefix = new TGlobalPath(path).getPrefix();
        return Utils.strEmpty(strPrefix);
    }
}
