/*
 * Builds a thumbnail bitmap for each request by its type. Pictures and videos with a nonzero media
 * id use the MediaStore MINI_KIND thumbnail, and anything else falls back to the decoding in
 * ImageResizer. Picture thumbnails from MediaStore are rotated by the angle read from the file.
 * The system thumbnail is skipped for pictures when the device model is in the filter list.
 */
package com.galrevik.filemanager.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.provider.MediaStore;

import com.galrevik.filemanager.common.PictureUtil;
import com.galrevik.filemanager.common.TimeCostAnalyzer;
import com.galrevik.filemanager.entities.Pic;
import com.galrevik.filemanager.entities.Video;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Loads thumbnails for pictures and videos, preferring the system thumbnails
 * and rotating picture thumbnails to their stored orientation.
 */
public class PhotoImageLoader extends ImageResizer {
    private Context mContext;
    // Device models whose system picture thumbnails are not used
    private List<String> mModelFilter = new ArrayList<String>(Arrays.asList("MI-ONE Plus","MI 1S"));
    private boolean mIsUseSysThumb = true;

    public PhotoImageLoader(Context context, int imageSize) {
        super(context, imageSize);
        mContext = context;
        // Computed once per instance from Build.MODEL; an exact, case-sensitive match against the
        // list disables system thumbnails for pictures only, and videos still use them.
        mIsUseSysThumb = !mModelFilter.contains(Build.MODEL);
    }

    public PhotoImageLoader(Context context, int imageWidth, int imageHeight) {
        super(context, imageWidth, imageHeight);
        mContext = context;
        mIsUseSysThumb = !mModelFilter.contains(Build.MODEL);
    }


    @Override
    protected Bitmap processBitmap(Object data) {
        Bitmap thumb = null;

        if (data instanceof Pic) {
            Pic picture = (Pic) data;
            long origId = picture.getOrigId();
            TimeCostAnalyzer tca = new TimeCostAnalyzer("get picture thumb, origId=" + origId);
            tca.start();
            if ((0 != origId) && mIsUseSysThumb) {
                try {//OOM 异常捕获
                    thumb = MediaStore.Images.Thumbnails.getThumbnail(mContext.getContentResolver(), origId,
                            MediaStore.Images.Thumbnails.MINI_KIND, null);
                } catch (OutOfMemoryError memErr) {
                    memErr.printStackTrace();
                    // On out-of-memory the null thumb is returned at once, so no rotation or
                    // timing completion happens.
                    return  thumb;
                }

                if (null != thumb) {
                    // Rotation uses the angle read from the picture file at its path; an angle of
                    // 0 keeps the bitmap as returned.
                    int orientation = PictureUtil.readPictureAngle(picture.getPath());
                    if (orientation != 0) {
                        thumb = PictureUtil.rotateImage(thumb, orientation);
                        tca.complete("rotate image");
                    }
                }
                tca.complete("finish");
            } else {
                // Media id 0 or a filtered model decodes from the file path instead, so the path,
                // not the Pic, reaches the base class.
                thumb = super.processBitmap(picture.getPath());
                tca.complete("finish");
            }
        } else if (data instanceof Video) {
            Video video = (Video) data;
            long origId = video.getOrigId();
            if (0 != origId) {
                TimeCostAnalyzer tca = new TimeCostAnalyzer("get video thumb, origId=" + origId);
                tca.start();
                thumb = MediaStore.Video.Thumbnails.getThumbnail(mContext.getContentResolver(), origId,
                        MediaStore.Video.Thumbnails.MINI_KIND, null);
                tca.complete("finish");
            } else {
                thumb = super.processBitmap(video.getPath());
            }
        } else {
            // Any other object is handed to the base class unchanged.
            thumb = super.processBitmap(data);
        }
        return thumb;
    }
}
