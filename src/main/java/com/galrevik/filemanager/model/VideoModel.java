/*
 * Loads videos from one folder or from all videos and groups them by day string into
 * insertion-ordered maps. It can optionally drop paths that HideFileManager fuzzy-matches as
 * hidden. Unlike the picture model, empty input gives an empty map, never null. Folder listings
 * come straight from VideoFolders.
 */
package com.galrevik.filemanager.model;

import android.content.Context;

import com.galrevik.filemanager.common.TimeCostAnalyzer;
import com.galrevik.filemanager.datacenter.video.AllVideos;
import com.galrevik.filemanager.datacenter.video.VideoFolders;
import com.galrevik.filemanager.entities.Video;
import com.galrevik.filemanager.sql.HideFileManager;
import com.galrevik.filemanager.utils.TimeUtils;

import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * @desc model类
 */
public class VideoModel {

    private static final String TAG = "VideoModel";

    private Context mContext;

    public VideoModel(Context context) {
        mContext = context;
    }

    public Map<String, List<Video>> getVideoList(VideoFolders.FolderData folder, int limit, int offset, boolean excludeHide) {
        VideoFolders dao = new VideoFolders(mContext);
        // Only folder.mId is read, and folder must not be null.
        List<Video> videos = dao.queryVideoFileData( folder.mId, limit, offset);
        Map<String, List<Video>> dayVideosMap = mapVideos(videos, excludeHide);
        return dayVideosMap;
    }

    public Map<String, List<Video>> getVideoList(int limit, int offset, boolean excludeHide){
        AllVideos dao = new AllVideos(mContext);
        TimeCostAnalyzer analyzer = new TimeCostAnalyzer("video_load_timecost");
        analyzer.start();
        List<Video> videos = dao.queryVideos(limit, offset);
        analyzer.complete("query");

        Map<String, List<Video>> dayVideosMap = new LinkedHashMap<String, List<Video>>();
       //如果无媒体文件，直接返回空对象
        if (null == videos || videos.size() == 0) {
            // This early return means the group-by checkpoint is logged only when some videos
            // exist; the empty map matches what mapVideos would return.
            return dayVideosMap;
        } else {
            dayVideosMap = mapVideos(videos, excludeHide);
            analyzer.complete("group by");
        }
        return dayVideosMap;
    }

    // Get all parent folders of videos
    public List<VideoFolders.FolderData> getFolders() {
        VideoFolders dao = new VideoFolders(mContext);
        List<VideoFolders.FolderData> result = dao.queryFolders();
        return result;
    }


    /**
     * Groups videos the same way pictures are grouped: videos on days A, B, A give keys A then B,
     * with A holding two videos. Null, empty, or fully hidden input yields an empty map.
     */
    private Map<String, List<Video>> mapVideos(List<Video> videos, boolean excludeHide){
        Map<String, List<Video>> dayVideosMap = new LinkedHashMap<String, List<Video>>();
        if (null != videos && videos.size() != 0) {
            HideFileManager hideMgr = new HideFileManager();
            TimeUtils timeUtils = TimeUtils.getInstance(mContext);
            for (Video video : videos) {
                if(excludeHide && hideMgr.isHideFuzzyMatching(mContext, video.getPath(), 2)){
                    continue;
                }
                String date = timeUtils.convertMillisToDate(video.getDate());
                List<Video> itemVideos = dayVideosMap.get(date);
                if (null == itemVideos) {
                    itemVideos = new LinkedList<Video>();
                }
                itemVideos.add(video);
                dayVideosMap.put(date, itemVideos);
            }
        }
        return dayVideosMap;
    }
}
