/*
 * Process-wide holder for the three caches. getInstance lazily creates the single manager, and
 * each getter creates its cache on first call. clearAllCache empties only the caches already
 * created and creates none. All of these lock on the manager, except getInstance, which locks on
 * the class.
 */
package com.galrevik.filemanager.cache;

public class CacheManager {
    private static CacheManager instance;
    private DirectorCache dirCache;
    private DocCache docCache;
    private PicBrowserCache picBrowserCache;

    public synchronized static CacheManager getInstance() {
        if (instance == null) {
            instance = new CacheManager();
        }
        return instance;
    }

    /**
     * Skips caches never requested, so clearing before first use does nothing.
     */
    public synchronized void clearAllCache() {
        if (dirCache != null) {
            dirCache.clear();
        }
        if (docCache != null) {
            docCache.clear();
        }
        if (picBrowserCache != null) {
            picBrowserCache.clear();
        }
    }

    public synchronized DirectorCache getDirectorCache() {
        if (dirCache == null) {
            dirCache = new DirectorCache();
        }
        return dirCache;
    }

    public synchronized DocCache getDocCache() {
        if (docCache == null) {
            docCache = new DocCache();
        }
        return docCache;
    }

    public synchronized PicBrowserCache getPicBrowserCache() {
        if (picBrowserCache == null) {
            picBrowserCache = new PicBrowserCache();
        }
        return picBrowserCache;
    }
}
