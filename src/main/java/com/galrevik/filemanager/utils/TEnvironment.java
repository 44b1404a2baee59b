/*
 * Builds and caches the set of root paths that lead to the primary external storage. It creates a
 * marker directory under the primary root, then probes a fixed list of well-known mount paths for
 * that same marker, and treats each path that shows the marker as an alias of the root.
 * getCanonicalFile resolves a path and rewrites a leading alias to the primary root, so one file
 * is always named through the same root.
 */
package com.galrevik.filemanager.utils;

import com.galrevik.filemanager.common.CommonStaticMethods;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

public class TEnvironment {
    /**
     * Candidate mount points; each joins the set only if the marker created under the primary root
     * is visible through it.
     */
    private final static String[] path={"/sdcard","/storage/sdcard0","/storage/emulated/0","/storage/emulated/legacy"};
    private static Set<String> externalStorageSet;

    /**
     * Synchronized so the set is built once; later calls return the same cached instance without
     * probing again.
     */
    public static synchronized Set<String> getExternalStorageDirectory(){
        if(externalStorageSet==null){
            String fullPath=FileUtils.getExternalStorageDirectory();
            // A marker under the primary storage lets aliased mount points of it be recognised below
            String special=fullPath+"/.com.galrevik.filemanager/"
                    + "is_sdcard";
            File file=new File(special);
            if(!file.exists()){
                file.mkdirs();
            }
            externalStorageSet=new HashSet<String>();
            if(fullPath!=null){
                externalStorageSet.add(fullPath);
            }
            for (int i=0;i<path.length;i++){
                if(new File(path[i]+"/.com.galrevik.filemanager/"
                        +"is_sdcard").exists()){
                    externalStorageSet.add(path[i]);
                }
            }
            return externalStorageSet;
        }
        return externalStorageSet;
    }

    /**
     * 获取规范化的文件名称，已知的存储根路径替换为外部存储目录
     */
    public static String getCanonicalFile(String oldFilePath){
        String canonicalFile=oldFilePath;
        try {
            // On IOException the caller's path string is kept unchanged and still goes through the
            // alias rewrite below.
            canonicalFile=new File(oldFilePath).getCanonicalPath();
        } catch (IOException e) {
            e.printStackTrace();
        }
        String extSdRoot=FileUtils.getExternalStorageDirectory();
        Set<String> pathSet =getExternalStorageDirectory();

        // Uses a plain prefix match, and the first matching entry in HashSet iteration order is
        // handed to replaceFirstStr with the primary root, after which the loop stops.
        for (String dir: pathSet) {
            if(canonicalFile.startsWith(dir)){
                canonicalFile=CommonStaticMethods.replaceFirstStr(canonicalFile,
                        dir, extSdRoot);
                break;
            }
        }
        return canonicalFile;
    }
}
