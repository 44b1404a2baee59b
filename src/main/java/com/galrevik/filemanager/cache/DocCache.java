/*
 * Holds the last loaded picture and video groups and the document and song lists, each behind
 * synchronized methods. Every put and get makes a fresh copy with cloned items whose checked flag
 * is cleared, so the stored data is never handed out and caller edits never reach it. The TYPE_
 * constants choose which store clear(int) and isEmpty(int) act on; clearing sets a store back to
 * null, after which its getter returns null.
 */
package com.galrevik.filemanager.cache;

import android.util.Log;

import com.galrevik.filemanager.common.TimeCostAnalyzer;
import com.galrevik.filemanager.entities.FileInfo;
import com.galrevik.filemanager.entities.MusicVo;
import com.galrevik.filemanager.entities.Pic;
import com.galrevik.filemanager.entities.Video;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DocCache {
    private static final String TAG = DocCache.class.getSimpleName();

    /**
     * These select the store for clear(int) and isEmpty(int); any other value makes clear do
     * nothing but log and makes isEmpty return false.
     */
    public static final int TYPE_PIC = 1;
    public static final int TYPE_VIDEO = 2;
    public static final int TYPE_DOC = 3;
    public static final int TYPE_SONG = 4;

    private Map<String, List<Pic>> pics;
    private Map<String, List<Video>> videos;
    private List<FileInfo> docs;
    private List<MusicVo> songs;

    /**
     * Storing null leaves the store null, so getPics then returns null rather than an empty map.
     */
    public synchronized void putPics(Map<String, List<Pic>> pics) {
        this.pics = copyPicMap(pics);
    }

    public synchronized Map<String, List<Pic>> getPics() {
        return copyPicMap(pics);
    }

    public synchronized void putVideos(Map<String, List<Video>> videos) {
        this.videos = copyVideoMap(videos);
    }

    public synchronized Map<String, List<Video>> getVideos() {
        return copyVideoMap(videos);
    }

    public synchronized void putDocs(List<FileInfo> docs) {
        this.docs = copyDocs(docs);
    }

    public synchronized List<FileInfo> getDocs() {
        return copyDocs(docs);
    }

    public synchronized void putSongs(List<MusicVo> songs) {
        this.songs = copySongs(songs);
    }

    public synchronized List<MusicVo> getSongs() {
        return copySongs(songs);
    }

    /**
     * The stores are private copies that are never returned, so clearing them affects no caller's
     * lists.
     */
    public synchronized void clear() {
        if (pics != null) {
            pics.clear();
            pics = null;
        }
        if (videos != null) {
            videos.clear();
            videos = null;
        }
        if (docs != null) {
            docs.clear();
            docs = null;
        }
        if (songs != null) {
            songs.clear();
            songs = null;
        }
        Log.d(TAG, "clear all cahce");
    }

    /**
     * Only the selected store is reset; the others keep their data.
     */
    public synchronized void clear(int type) {
        switch (type) {
            case TYPE_PIC:
                if (pics != null) {
                    pics.clear();
                    pics = null;
                }
                break;
            case TYPE_VIDEO:
                if (videos != null) {
                    videos.clear();
                    videos = null;
                }
                break;

            case TYPE_DOC:
                if (docs != null) {
                    docs.clear();
                    docs = null;
                }
                break;
            case TYPE_SONG:
                if (songs != null) {
                    songs.clear();
                    songs = null;
                }
                break;
        }
        Log.d(TAG, "clear cahce, type=" + type);
    }

    /**
     * Null and empty both count as empty, though a getter returns null for the first and an empty
     * copy for the second.
     */
    public synchronized boolean isEmpty(int type) {
        switch (type) {
            case TYPE_PIC:
                return pics == null || pics.size() == 0;
            case TYPE_VIDEO:
                return videos == null || videos.size() == 0;
            case TYPE_DOC:
                return docs == null || docs.size() == 0;
            case TYPE_SONG:
                return songs == null || songs.size() == 0;
            default:
                return false;
        }
    }

    /**
     * Copies group by group into a LinkedHashMap, keeping the source's key iteration order. Groups
     * whose copy ends up empty are dropped: {A: [p1, p2], B: []} becomes {A: [p1', p2']}, and a
     * group whose clones all fail vanishes the same way.
     */
    private Map<String, List<Pic>> copyPicMap(Map<String, List<Pic>> srcPicMap) {
        if (srcPicMap == null) {
            return null;
        }
        TimeCostAnalyzer tca = new TimeCostAnalyzer("dir cache, copy pic data");
        tca.start();
        Map<String, List<Pic>> newPicsMap = new LinkedHashMap<String, List<Pic>>();
        for (String key : srcPicMap.keySet()) {
            List<Pic> newPics = new ArrayList<Pic>();
            // A failing clone is logged and skipped; the rest of the group is still copied.
            for (Pic pic : srcPicMap.get(key)) {
                try {
                    Pic newPic = (Pic) pic.clone();
                    newPic.setChecked(false);
                    newPics.add(newPic);
                } catch (CloneNotSupportedException e) {
                    e.printStackTrace();
                }
            }
            if (!newPics.isEmpty()) {
                newPicsMap.put(key, newPics);
            }
        }
        tca.complete("finish");
        return newPicsMap;
    }

    /**
     * This is the same copy as copyPicMap, for video groups: empty groups are dropped and key
     * order is kept.
     */
    private Map<String, List<Video>> copyVideoMap(Map<String, List<Video>> srcVideoMap) {
        if (srcVideoMap == null) {
            return null;
        }
        TimeCostAnalyzer tca = new TimeCostAnalyzer("dir cache, copy video data");
        tca.start();
        Map<String, List<Video>> newVideosMap = new LinkedHashMap<String, List<Video>>();
        for (String key : srcVideoMap.keySet()) {
            List<Video> newVideos = new ArrayList<Video>();
            for (Video video : srcVideoMap.get(key)) {
                try {
                    Video newVideo = (Video) video.clone();
                    newVideo.setChecked(false);
                    newVideos.add(newVideo);
                } catch (CloneNotSupportedException e) {
                    e.printStackTrace();
                }
            }
            if (!newVideos.isEmpty()) {
                newVideosMap.put(key, newVideos);
            }
        }
        tca.complete("finish");
        return newVideosMap;
    }

    /**
     * Unlike the map copies, an empty list stays an empty list here; only failed clones are left
     * out, and null stays null.
     */
    private List<FileInfo> copyDocs(List<FileInfo> srcDocs) {
        if (srcDocs == null) {
            return null;
        }
        List<FileInfo> result = new ArrayList<FileInfo>();
        for (FileInfo fileInfo : srcDocs) {
            try {
                FileInfo newFileInfo = (FileInfo) fileInfo.clone();
                newFileInfo.setChecked(false);
                result.add(newFileInfo);
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * This works like copyDocs, for songs: failed clones are skipped and an empty input gives an
     * empty list.
     */
    private List<MusicVo> copySongs(List<MusicVo> srcSongs) {
        if (srcSongs == null) {
            return null;
        }
        List<MusicVo> result = new ArrayList<MusicVo>();
        for (MusicVo song : srcSongs) {
            try {
                MusicVo newSong = (MusicVo) song.clone();
                newSong.setChecked(false);
                result.add(newSong);
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

}
