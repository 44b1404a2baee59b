/*
 * Returns picture lists for the browser from one of four sources, chosen by an integer type, and
 * checks the shared picture browser cache first. getPics is the entry point: it looks up the cache
 * by type, folder id and path. Only on a miss does it call the matching loader, then it stores
 * that result under the same three values. The media sources go through PicModel queries, while
 * the file system source lists a directory and keeps its image files.
 */
package com.galrevik.filemanager.imagebrower;

import android.content.Context;

import com.galrevik.filemanager.cache.CacheManager;
import com.galrevik.filemanager.cache.DocCache;
import com.galrevik.filemanager.cache.PicBrowserCache;
import com.galrevik.filemanager.core.TFile;
import com.galrevik.filemanager.core.TFileFactory;
import com.galrevik.filemanager.entities.Pic;
import com.galrevik.filemanager.model.PicModel;
import com.galrevik.filemanager.utils.FileUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Loads pictures from the media database or the local file system.
 */
public class ImageDataLoader{
    /**
     * Source types passed to getPics as methodId and handed to the cache together with dirId and
     * path.
     */
    public static final int TYPE_ALL_FROM_MEDIA = 1;
    public static final int TYPE_FOLDER_PIC_FROM_MEDIA = 2;
    public static final int TYPE_PIC_FROM_FILESYSTEM = 3;
    public static final int TYPE_PIC_FROM_SCRRENSHOT = 4;

    public static List<Pic> getPics(Context cxt, int methodId, long dirId, String path){
        PicBrowserCache picCache = CacheManager.getInstance().getPicBrowserCache();
        List<Pic> pics = picCache.getPics(methodId, dirId, path);
        // A null from the cache counts as a miss; an id outside the four types leaves pics null,
        // and that null is stored and returned.
        if(null == pics){
            switch (methodId){
                case TYPE_ALL_FROM_MEDIA:
                    pics = getAll(cxt);
                    break;
                case TYPE_FOLDER_PIC_FROM_MEDIA:
                    pics = getPicsByFolderId(cxt, dirId);
                    break;
                case TYPE_PIC_FROM_SCRRENSHOT:
                    pics = getScreenShots(cxt);
                    break;
                case TYPE_PIC_FROM_FILESYSTEM:
                    pics = getPicFromFileSystem(cxt, path);
                    break;
            }
            // The result is stored with the same three arguments used for the lookup above,
            // including dirId and path for types whose loader ignores them.
            picCache.setPics(methodId, dirId, path, pics);
        }
        return pics;
    }

    private static List<Pic> getAll(Context context){
        List<Pic> pics = null;
        DocCache docCache = CacheManager.getInstance().getDocCache();
        Map<String, List<Pic>> map = docCache.getPics();
        // Without a document cache map the whole picture list is queried from PicModel; otherwise
        // the per-key lists in the map are concatenated in key set iteration order, skipping null
        // or empty ones.
        if (null == map) {
            PicModel picModel = new PicModel(context);
            pics = picModel.getPicList(0, -1);
        } else {
            pics = new ArrayList<Pic>();
            Set<String> keySet = map.keySet();
            for (String key : keySet) {
                List<Pic> tmp = map.get(key);
                if (null != tmp && tmp.size() != 0) {
                    pics.addAll(tmp);
                }
            }
        }
        return pics;
    }

    private static List<Pic> getPicsByFolderId(Context context, long folderId) {
        List<Pic> pictures = null;
        PicModel picModel = new PicModel(context);
        pictures = picModel.getFloderPicList(folderId, 0, -1);
        return pictures;
    }

    public static List<Pic> getScreenShots(Context context){
        List<Pic> pictures = null;
        PicModel picModel = new PicModel(context);
        pictures = picModel.getScreenCapsList(0, -1);
        return pictures;
    }

    public static List<Pic> getPicFromFileSystem(Context context, String dirPath) {
        TFile dir = TFileFactory.newFile(context, dirPath);
        TFile[] files = dir.listFiles();
        List<Pic> pics = null;
        // When listFiles returns null or no entries the method returns null rather than an empty
        // list; an entry is kept only when FileUtils.isImg accepts its path.
        if (null != files && files.length != 0) {
            pics = new ArrayList<Pic>();
            Pic pic = null;
            for (TFile file : files) {
                if (FileUtils.isImg(file.getPath())) {
                    pic = new Pic(context, file);
                    pics.add(pic);
                }
            }
        }
        return pics;
    }

}
