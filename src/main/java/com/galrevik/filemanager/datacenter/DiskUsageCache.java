/*
 * Builds pie chart data and a free/total storage label, and keeps them in a serialized file named
 * diskusage_cache in the app's files directory. refreshCache takes the per-type sizes from
 * DiskUsageAnalyzer2, adds the free space under key -1 and maps each key to a color resource. It
 * then writes a CacheData object through CommonStaticMethods.storeObject. getCache reads that
 * object back and returns null on any failure. isCacheExists checks only that the file exists, not
 * that it can be read.
 */
package com.galrevik.filemanager.datacenter;

import android.content.Context;
import android.content.res.Resources;
import android.text.format.Formatter;
import android.util.SparseArray;

import com.galrevik.filemanager.common.CommonStaticMethods;
import com.galrevik.filemanager.dark.R;
import com.galrevik.filemanager.ui.PieChartView;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DiskUsageCache {

    private static final String CACHE_FILE_NAME = "diskusage_cache";

    private static DiskUsageCache mInstance = null;

    public static synchronized DiskUsageCache getInstance(){
        if (null == mInstance){
            mInstance = new DiskUsageCache();
        }

        return mInstance;
    }

    public boolean isCacheExists(Context context){
        String strCachePath = getCachePath(context);
        File cacheFile = new File(strCachePath);

        return cacheFile.exists();
    }

    public void refreshCache(Context context){
        CacheData data = new CacheData();
        data.mChartItemsData = getChartItemData(context);

        // The label puts free space before total, for example "12 GB/32 GB"; the free space, a
        // double, is cast to long for formatting.
        data.mDiskUsageTotal = Formatter.formatFileSize(context, (long)DiskUsageAnalyzer2.getFreeSpace())
                               + "/"
                               + Formatter.formatFileSize(context, DiskUsageAnalyzer2.getTotalSpace());

        // A write failure is only printed; refreshCache does not report it to the caller.
        try {
            CommonStaticMethods.storeObject(data, getCachePath(context));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null when the file is absent, cannot be read or holds another class, since every
     * exception is caught.
     */
    public CacheData getCache(Context context){
        CacheData data = null;
        try {
            data = (CacheData)CommonStaticMethods.restoreObject(getCachePath(context));

        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    private String getCachePath(Context context){
        return context.getFilesDir().getPath() + File.separator + CACHE_FILE_NAME;
    }

    private List<PieChartView.ItemData> getChartItemData(Context context){
        Resources res = context.getResources();
        List<PieChartView.ItemData> ret = new ArrayList<PieChartView.ItemData>();
        SparseArray<Double> diskUsageData = DiskUsageAnalyzer2.getDiskUsage(context);
        // SparseArray keeps its keys sorted, so the chart items follow ascending key order, with
        // free space (-1) before other (0).
        diskUsageData.put(-1, DiskUsageAnalyzer2.getFreeSpace());

        for (int i = 0; i < diskUsageData.size(); ++i){
            int key = diskUsageData.keyAt(i);
            double lSize = diskUsageData.valueAt(i);

            int nColor = 0;
            switch (key){
                case 0:
                    nColor = res.getColor(R.color.home_pie_other);
                    break;
                case -1:
                    nColor = res.getColor(R.color.home_pie_free);
                    break;
                case DocumentTypeManager.DOCUMENT_TYPE_AUDIO:
                    nColor = res.getColor(R.color.home_pie_music);
                    break;
                case DocumentTypeManager.DOCUMENT_TYPE_IMAGE:
                    nColor = res.getColor(R.color.home_pie_pic);
                    break;
                case DocumentTypeManager.DOCUMENT_TYPE_VIDEO:
                    nColor = res.getColor(R.color.home_pie_video);
                    break;
                case DocumentTypeManager.DOCUMENT_TYPE_DOCUMENT:
                    nColor = res.getColor(R.color.home_pie_doc);
                    break;
                // Keys with no case here keep color 0.
                default:
                    break;
            }

            ret.add(new PieChartView.ItemData(lSize, nColor));
        }

        return ret;
    }

    /**
     * Stored as one serialized object, so PieChartView.ItemData must also be Serializable for
     * storeObject to write the list.
     */
    public static class CacheData implements Serializable {
        private static final long serialVersionUID = -4762516097861872080L;
        public List<PieChartView.ItemData> mChartItemsData = null;
        public String mDiskUsageTotal = null;
    }
}
