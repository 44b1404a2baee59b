/*
 * Gathers storage volumes as TStorageData records. The primary storage comes first, labelled
 * "sdcard", followed by each root from CommonStaticMethods.getSdcardRoot that is not among the
 * primary-storage aliases found by TEnvironment. Each record holds a path, a label, total bytes
 * and used bytes. Used bytes are total minus the space usable by this process.
 */
package com.galrevik.filemanager.utils;

import com.galrevik.filemanager.common.CommonStaticMethods;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class TStorageOptions {
    protected static final String TAG=TStorageOptions.class.getSimpleName();

    /**
     * Plain holder filled by the methods below; each field holds a single value, not a collection.
     */
    public static class TStorageData{
        public String labels;
        public String paths;
        public long totalSpace;
        public long usedSpace;
    }
    /**
     * Never returns null, though the list may be empty; the primary storage, when present, is
     * always at index 0.
     */
    public static List<TStorageData> getExternalDirs(){
        List<TStorageData> externalDirs=new ArrayList<TStorageData>();
        TStorageData internalSdcard=getInternalSdCardData();
        if(internalSdcard!=null) {
            externalDirs.add(internalSdcard);
        }

        List<TStorageData> externalSdcards=getExternalSdCardData();
        if(externalSdcards!=null){
            externalDirs.addAll(externalSdcards);
        }
        return externalDirs;
    }
    private static TStorageData getInternalSdCardData(){
        String extPath=FileUtils.getExternalStorageDirectory();
        TStorageData storageData=null;
        if(extPath!=null){
            File f=new File(extPath);
            storageData=new TStorageData();
            storageData.paths=f.getPath();
            storageData.labels="sdcard";
            storageData.totalSpace=f.getTotalSpace();
            // Used space counts anything not usable by this app. For example, a total of
            // 64,000,000,000 bytes with 24,000,000,000 usable gives 40,000,000,000 used.
            storageData.usedSpace=storageData.totalSpace-f.getUsableSpace();
        }
        return storageData;
    }

    /**
     * Returns null rather than an empty list when no roots are reported or every root is filtered
     * out, so callers must check for null.
     */
    public static List<TStorageData> getExternalSdCardData(){
        List<String> extDirs=CommonStaticMethods.getSdcardRoot();
        if(extDirs!=null&&extDirs.size()!=0){
            List<TStorageData> storageDataList=new ArrayList<>();
            Set<String> externalStorages=TEnvironment.getExternalStorageDirectory();
            for(String extPath:extDirs){
                // Filtering compares the raw root string from getSdcardRoot exactly, before any
                // canonicalisation, against the alias set.
                if(!externalStorages.contains(extPath)){
                    TStorageData storageData=new TStorageData();
                    File f=new File(extPath);
                    try {
                        // The canonical path resolves links for display; on IOException the
                        // abstract path is used instead.
                        storageData.paths=f.getCanonicalPath();
                    } catch (IOException e) {
                        e.printStackTrace();
                        storageData.paths=f.getPath();
                    }
                    // The label is the last path segment, so "/storage/ABCD-1234" becomes
                    // "ABCD-1234".
                    storageData.labels=f.getName();
                    storageData.totalSpace=f.getTotalSpace();
                    storageData.usedSpace=storageData.totalSpace-f.getUsableSpace();
                    storageDataList.add(storageData);
                }
            }
            // An empty result is turned into null to match the no-roots case above.
            if(storageDataList.size()==0){
                storageDataList=null;
            }
            return storageDataList;
        }
        return null;
    }
}
