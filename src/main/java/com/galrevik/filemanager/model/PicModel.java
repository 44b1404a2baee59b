/*
 * Loads pictures from three sources (screenshots, one folder, or all pictures), either as flat
 * lists or grouped by day. Flat lists are pruned in place of paths that HideFileManager
 * fuzzy-matches as hidden. Grouped results go through mapPics, which keys an insertion-ordered map
 * by TimeUtils date strings and can skip hidden paths. Each call builds a fresh source object from
 * the stored Context.
 */
package com.galrevik.filemanager.model;

import android.content.Context;

import com.galrevik.filemanager.common.TimeCostAnalyzer;
import com.galrevik.filemanager.datacenter.picture.AllPictures;
import com.galrevik.filemanager.datacenter.picture.PictureFolders;
import com.galrevik.filemanager.datacenter.picture.ScreenshotRender;
import com.galrevik.filemanager.entities.Pic;
import com.galrevik.filemanager.sql.HideFileManager;
import com.galrevik.filemanager.utils.TimeUtils;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * @desc model类
 */
public class PicModel {

    private static final String TAG = PicModel.class.getSimpleName();

    private Context mContext;

    public PicModel(Context context) {
        mContext = context;
    }

     // Get screen shot picture
    public List<Pic> getScreenCapsList(int start, int limit) {
        ScreenshotRender dao = new ScreenshotRender(mContext);
        List<Pic> pics = dao.getPictures(start, limit);
        // Hidden pictures are removed after the page is fetched, so the list can be shorter than
        // what the source returned.
        filerHidePics(pics);
        return pics;
    }

    public  Map<String, List<Pic>> getScreenCapsByDay(int start, int limit){
        ScreenshotRender dao = new ScreenshotRender(mContext);
        List<Pic> pics = dao.getPictures(start, limit);
        // Unlike the folder and all-picture variants, this takes no excludeHide flag and always
        // drops hidden pictures.
        return mapPics(pics, true);
    }

    // Get all parent folders of pictures
    public List<PictureFolders.FolderData> getFolders() {
        PictureFolders dao = new PictureFolders(mContext);
        List<PictureFolders.FolderData> result = dao.queryFolders();
        return result;
    }

    // Get pictures by folderId
    public List<Pic> getFloderPicList(long folderId, int limit, int offset) {
        PictureFolders dao = new PictureFolders(mContext);
        // The argument order here is limit then offset, while the screenshot methods take start
        // then limit.
        List<Pic> pics = dao.queryPictureData(folderId, limit, offset);
        filerHidePics(pics);
        return pics;
    }

    public Map<String, List<Pic>> getFloderPicByDay(long folderId, int limit, int offset, boolean excludeHide){
        PictureFolders dao = new PictureFolders(mContext);
        List<Pic> pics = dao.queryPictureData(folderId, limit, offset);
        // This returns null when the folder query yields no pictures, because mapPics does.
        Map<String, List<Pic>> dayPicsMap = mapPics(pics, excludeHide);
        return dayPicsMap;
    }

    public List<Pic> getPicList(int limit, int offset) {
        AllPictures dao = new AllPictures(mContext);
        List<Pic> pics = dao.queryPictures(limit, offset);
        filerHidePics(pics);
        return pics;
    }

    public Map<String, List<Pic>> getPicByDay(int limit, int offset, boolean excludeHide) {
        AllPictures dao = new AllPictures(mContext);
        // Checkpoints split the time between querying and grouping.
        TimeCostAnalyzer analyzer = new TimeCostAnalyzer("Picture_load_timecost");
        analyzer.start();
        List<Pic> pics = dao.queryPictures(limit, offset);
        analyzer.complete("query");
        Map<String, List<Pic>> dayPicsMap = mapPics(pics, excludeHide);
        analyzer.complete("group by");
        return dayPicsMap;
    }

    /**
     * Returns null, not an empty map, when pics is null or empty; if every picture is hidden, the
     * result is an empty map instead.
     */
    private Map<String, List<Pic>> mapPics(List<Pic> pics, boolean excludeHide){
        Map<String, List<Pic>> dayPicsMap = new LinkedHashMap<String, List<Pic>>();
        //如果无媒体文件，直接返回空对象
        if (null == pics || pics.size() == 0) {
            dayPicsMap = null;
        } else {
            HideFileManager hideMgr = new HideFileManager();
            TimeUtils timeUtils = TimeUtils.getInstance(mContext);
            // Day keys appear in the order in which each day's first picture occurs in the query
            // result.
            for (Pic pic : pics) {
                if( excludeHide && hideMgr.isHideFuzzyMatching(mContext, pic.getPath(), 4)) {
                    continue; // exclude hidden files.
                }
                // Group by date;
                String date = timeUtils.convertMillisToDate(pic.getDate());
                // A day's list is created the first time that day appears. For example, pictures
                // dated A, B, A give keys A then B, with A holding two pictures; putting an
                // existing key again keeps its position.
                List<Pic> itemPics = dayPicsMap.get(date);
                if (null == itemPics) {
                    itemPics = new LinkedList<Pic>();
                }
                itemPics.add(pic);
                dayPicsMap.put(date, itemPics);
            }
        }

        return dayPicsMap;
    }

    /**
     * Removes items in place through the iterator, so pics must be a modifiable list; a null or
     * empty list is left untouched.
     */
    private void filerHidePics(List<Pic> pics){
        if (null == pics || pics.size() == 0)
            return;
        HideFileManager hideMgr = new HideFileManager();
        Iterator<Pic> iter = pics.iterator();
        while( iter.hasNext() ){
            Pic pic = iter.next();
            if( hideMgr.isHideFuzzyMatching(mContext, pic.getPath(), 4))
                iter.remove();
        }
    }
}
