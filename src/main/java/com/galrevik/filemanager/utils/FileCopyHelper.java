/*
 * Copies or moves a list of files and directories into a target directory on an AsyncTask worker,
 * and reports progress to a listener on the main thread. For moves, syncCopy first tries a plain
 * rename per source, and only the failures go on to a real copy. The remaining sources are
 * pre-scanned to total their counts and bytes, then each top-level entry is copied; a directory is
 * copied from its pre-scanned flattened list. The counters are instance fields that are never
 * reset, so a second run on the same instance starts from the previous totals. stopCopy sets a
 * flag that is checked between entries and between buffer writes.
 */
package com.galrevik.filemanager.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.galrevik.filemanager.common.CommonStaticMethods;
import com.galrevik.filemanager.common.Utils;
import com.galrevik.filemanager.core.TFile;
import com.galrevik.filemanager.core.TFileFactory;
import com.galrevik.filemanager.core.TGlobalPath;
import com.galrevik.filemanager.entities.BaseFile;
import com.galrevik.filemanager.services.TUpdateMediaDBService;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FileCopyHelper
{
    private static final String TAG = FileCopyHelper.class.getSimpleName();
    
    private Context context;
    
    /**
     * Incremented once per failed file, but an IOException inside copyDir adds every
     * not-yet-started file of the whole run at once.
     */
    private int mFailedNum;
    private int mTotalFileNum;
    /**
     * Sum of file byte lengths plus one unit per directory, so an empty folder still advances
     * progress; copyDir matches this with mTotalSizeProgress++ when it creates a folder.
     */
    private long mTotalSize;
    
    /**
     * Advanced when each entry starts, not when it ends, and compared against mTotalFileNum in
     * onCopyProgress.
     */
    private int mTotalFileNumProgress;
    private long mTotalSizeProgress;
    
    private IOnCopyListener listener;
    /**
     * Volatile so that a stopCopy call from another thread becomes visible to the worker loops.
     */
    private volatile boolean isStop;
    private boolean moveFile;
    
    /**
     * Static and bound to the main looper, so every listener callback from every instance runs on
     * the main thread.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());
    
    public FileCopyHelper(Context context,boolean moveFile)
    {
        this.context = context;
        this.moveFile = moveFile;
    }
    
    /**
     * Completion is signalled only through the listener; if syncCopy returns early (empty list, or
     * a missing or read-only target), no onStart or onFinish is ever posted.
     */
    public void asyncCopy(final List<BaseFile> srcFiles, final String targetPath)
    {
        new AsyncTask<Void, Void, Void>(){

            @Override
            protected Void doInBackground(Void... params)
            {
                syncCopy(srcFiles, targetPath);
                return null;
            }
            
            @Override
            protected void onPostExecute(Void result)
            {
                super.onPostExecute(result);
            }
            
        }.execute();
    }
    
    private void syncCopy(final List<BaseFile> srcFiles, String targetPath){
        if(srcFiles == null || srcFiles.size() == 0){
            return;
        } 
        TFile targetFile = TFileFactory.newFile(context, targetPath);
        
        if(!targetFile.exists() ||!targetFile.canWrite()){
            Log.e(TAG, "target path no exist or can't write");
            return ;
        }
        // If every source was renamed or skipped, moveFileOnSamePartition has already posted
        // onFinish, and the early return below avoids a second one.
        List<BaseFile> needRealMoveFiles = srcFiles;
        //移动的时候，如果路径是在同一个磁盘分区，直接修改名字即可
        if(moveFile){
            needRealMoveFiles = moveFileOnSamePartition(srcFiles, targetPath);
        }
        if(needRealMoveFiles.isEmpty()){
            return ;
        }
        postOnStart();
        //预先扫描所有文件，获得文件总数和所有文件的所占字节数
        doCopy(needRealMoveFiles, targetPath);
        
        // The reported total includes each directory and all of its descendants, not just the
        // top-level entries.
        postOnFinish(mTotalFileNum, mFailedNum);
    }

    private void doCopy(List<BaseFile> srcFiles, String targetPath)
    {
        // Keyed by the top-level directory's BaseFile path; the lookup in the loop uses the TFile
        // path, so both must be the same string.
        Map<String,DirOject> dirObjectMap = new HashMap<String, DirOject>();
        preScanFiles(srcFiles, dirObjectMap);
        
        for(BaseFile srcFile:srcFiles){
            // After a stop, the remaining top-level entries get no onCopySingleFileFinish
            // callback.
            if(isStop){
                break;
            }
            TFile file = TFileFactory.newFile(context, srcFile.getPath());
            // For a directory this path only goes to the listener, because copyDir works out its
            // own destination.
            TFile newPath = generateUnqueTargetFileName(file.getPath(),
                    file.getParent(), targetPath, getFileAlias(srcFile));
            boolean isSuc = false;
            if(file.isDirectory()){
                DirOject dirObject = dirObjectMap.get(file.getPath());
                isSuc = copyDir(srcFile, dirObject, targetPath);
            }else{
                isSuc = copyFile(srcFile, newPath);
            }
            
            postOnCopySingleFileFinish(srcFile, newPath, isSuc);
        }
    }
    
    /**
     * Maps srcPath from srcRootPath to destPath and makes the result unique. Example: /a/b/x.txt
     * under root /a/b with destPath /c/ gives /c/x.txt, or /c/y.txt when the alias is y.txt. If
     * that path exists, FileUtils.changeFileNameToUnique picks another name.
     */
    private TFile generateUnqueTargetFileName(String srcPath,String srcRootPath,String destPath,String destFileName){
        String newPath;
        // A folder path may end with its separator (SMB folders do); it is not doubled.
        if(destPath.endsWith("/")){
            destPath = destPath.substring(0, destPath.length()-1);
        }
        // Stripping the trailing separator from a root parent would leave an empty prefix, so the
        // source's real path is appended to the destination instead.
        if(TGlobalPath.isRootPath(srcRootPath)){
            newPath = destPath + new TGlobalPath(srcPath).getRealPath();
        }else{
            newPath = CommonStaticMethods.replaceFirstStr(srcPath, 
                    srcRootPath.endsWith("/")?srcRootPath.substring(0, srcRootPath.length()-1):srcRootPath,destPath);
        }
        if(!Utils.strEmpty(destFileName)){
            //如果文件已命名，那么直接替换路径后面部分
            newPath = new File(newPath).getParent() + "/" + destFileName;
        }
        TFile newFile = TFileFactory.newFile(context, newPath);
        if(newFile.exists()){
            newFile = FileUtils.changeFileNameToUnique(context, newFile);
        }
        return newFile;
    }
    
    /**
     * For each top-level directory, builds a DirOject whose subFiles holds the directory itself
     * followed by every descendant depth-first. Each folder therefore comes before its contents,
     * and copyDir can create it before writing into it. Example: folder d holding f1 (100 bytes)
     * and f2 (50 bytes) adds 3 to mTotalFileNum and 151 to mTotalSize.
     */
    private void preScanFiles(List<BaseFile> srcFiles,Map<String,DirOject> dirObjectMap){
        for(BaseFile f:srcFiles){
            if(isStop()){
                break;
            }
            TFile file = f.getFile(context);
            if(file.isDirectory()){
                DirOject dirObject = new DirOject();
                dirObjectMap.put(f.getPath(),dirObject);
                dirObject.totalFileNum++;
                dirObject.subFiles.add(new BaseFile(file));
                
                mTotalSize++;
                mTotalFileNum++;
                traverseDir(file, dirObject);
            }else{
                mTotalFileNum++;
                mTotalSize += file.length();
                // Plain files report after each one; a directory reports once its traversal is
                // done.
                postOnPreScanProgress(mTotalFileNum, mTotalSize, false);
            }
        }
        // Sent with isFinish true even when the scan was cut short by a stop.
        postOnPreScanProgress(mTotalFileNum, mTotalSize, true);
    }
    
    /**
     * A null listFiles result adds nothing for that folder. The recursion is as deep as the folder
     * nesting, and a stop ends each level's loop.
     */
    private void traverseDir(TFile srcDir,DirOject dirObject){
        TFile[] subFiles = srcDir.listFiles();
        if(subFiles == null){
            return;
        }
        for(int i = 0;i < subFiles.length && !isStop();i++){
            TFile subFile = subFiles[i];
            if(subFile.isDirectory()){
                BaseFile f  = new BaseFile(subFile);
                dirObject.totalFileNum++;
                dirObject.subFiles.add(f);
                
                mTotalFileNum++;
                mTotalSize++;
                Log.d(TAG, "dir= " + subFile.getPath());
                traverseDir(subFile, dirObject);
            }else{
                Log.d(TAG, "file= " + subFile.getPath());
                BaseFile f  = new BaseFile(subFile);
                dirObject.totalFileNum++;
                dirObject.totalSize += subFile.length();
                dirObject.subFiles.add(f);
                
                mTotalFileNum++;
                mTotalSize += subFile.length();
            } 
        }
        postOnPreScanProgress(mTotalFileNum, mTotalSize, false);
    }
    
    /**
     * Counts the file as started before opening it. A null input or output stream counts one
     * failure without throwing.
     */
    private boolean copyFile(BaseFile srcFile,TFile targetFile) {
        BufferedInputStream inBuff = null;
        BufferedOutputStream outBuff = null;
        boolean inOpened = false;
        boolean outOpened = false;
        try {
            mTotalFileNumProgress++;
            TFile file = srcFile.getFile(context);
            InputStream inputStream = file.inputStream();
            if(inputStream == null){
                mFailedNum++;
                return false;
            }
            targetFile.setLength(file.length());
            OutputStream outputStream = targetFile.outputStream();
            if(outputStream == null){
                mFailedNum++;
                return false;
            }
            inBuff = new BufferedInputStream(inputStream);
            inOpened = true;
            outBuff = new BufferedOutputStream(outputStream);
            outOpened = true;

            byte[] buffer = new byte[4096];  
            int len;
            int temp = 0;
            // With a full 4096-byte buffer on every read, progress is posted after the 13th read,
            // since 13*4096 = 53248 is the first total that reaches 50*1024 = 51200.
            while((len = inBuff.read(buffer)) != -1){  
                // Only the partial target is deleted. The finally block still closes both streams
                // and posts one last progress event.
                if(isStop){
                    FileUtils.deleteFile(targetFile);
                    return false;
                }
                outBuff.write(buffer, 0, len);
                mTotalSizeProgress += len;
                
                temp += len;
                Log.d(TAG, "write " + len);
                if(temp >= 50*1024){
                    temp = 0;
                    postOnCopyProgress(srcFile,mTotalFileNumProgress, mTotalFileNum, mTotalSizeProgress, mTotalSize);
                }
            }
            
            outBuff.flush();
            // The rootPath passed is the file's own parent, so the upward walk in deleteFile stops
            // at once and only the source file is removed; it is removed only after all bytes were
            // written and flushed.
            if(moveFile){
                deleteFile(file, srcFile.getFile(context).getParent());
            }
            // Both the old and the new path are passed, so the media database can drop the source
            // and index the copy.
            FileUtils.updateMediaDB(context, new String[]{
                    srcFile.getPath(),targetFile.getPath()
            }, true);
            
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            mFailedNum++;
            return false;
        }finally{
            try{
                if(inOpened){
                    inBuff.close();
                }
                if(outOpened){
                    outBuff.close();
                }
                // If a close fails here, the return in the catch replaces an earlier true with
                // false and counts one more failure.
                postOnCopyProgress(srcFile,mTotalFileNumProgress, mTotalFileNum, mTotalSizeProgress, mTotalSize);
            }catch(IOException e){
                e.printStackTrace();
                mFailedNum++;
                return false;
            }
        }
    }
    
    /**
     * Null means the source keeps its own name at the destination.
     */
    private String getFileAlias(BaseFile file){
        return file instanceof CopyBaseFile?((CopyBaseFile)file).mAlias:null;
    }
    
    /**
     * 此函数确保了文件名的唯一性，当有同名文件时，自动进行重命名
     */
    private boolean copyDir(BaseFile srcFile,DirOject dirObject,String targetDir){
        // srcRootPath is the prefix that gets replaced in every descendant path; srcParentPath
        // stays fixed as the bound for deleting emptied folders after a move.
        Log.d(TAG, "dir info: size=" + dirObject.totalSize + " filenum=" + dirObject.totalFileNum);
        String srcParentPath = srcFile.getFile(context).getParent();
        String srcRootPath = srcParentPath;
        //如果在同一个目录下移动，直接跳过
        if(moveFile && srcParentPath.equals(targetDir)){
            // The skipped entries still advance the file counter so that completedNum can reach
            // totalNum; their bytes are not added to mTotalSizeProgress.
            mTotalFileNumProgress += dirObject.subFiles.size();
            return true;
        }
        // The directory's natural destination, e.g. /a/b/d copied into /c gives /c/d.
        String targetFilePath = CommonStaticMethods.replaceFirstStr(srcFile.getPath(),
                srcRootPath, targetDir);
        TFile targetFile = TFileFactory.newFile(context,targetFilePath);
        // If the destination name is taken or an alias is given, targetDir becomes the new path U
        // (unique, under the alias if any) and srcRootPath becomes the source directory, so
        // /a/b/x.txt maps to U/x.txt rather than into the existing folder.
        if(targetFile.exists() || !Utils.strEmpty(getFileAlias(srcFile))){
            targetDir = generateUnqueTargetFileName(srcFile.getPath(), srcRootPath,
                    targetDir, getFileAlias(srcFile)).getPath();
            srcRootPath = srcFile.getPath();
        }
        int copySucCount = 0;
        // The first entry is the directory itself, so the destination root is created first. After
        // a rename above it maps exactly onto the new unique path.
        for(BaseFile subFile:dirObject.subFiles){
            BufferedInputStream inBuff = null;
            BufferedOutputStream outBuff = null;
            try {
                mTotalFileNumProgress++;
                dirObject.curCopyedFileNum++;
                //替换文件相对路径
                targetFilePath = CommonStaticMethods.replaceFirstStr(subFile.getPath(),
                        srcRootPath, targetDir);
                targetFile = TFileFactory.newFile(context,targetFilePath);
                
                TFile subSrcFile = subFile.getFile(context);
                if(!subSrcFile.isDirectory()){
                    // Unlike copyFile, the input stream is wrapped without a null check.
                    inBuff = new BufferedInputStream(subSrcFile.inputStream());
                    targetFile.setLength(subSrcFile.length());
                    OutputStream outputStream = targetFile.outputStream();
                    if(outputStream == null){
                        mFailedNum++;
                        // The finally block still runs on this continue, closing inBuff and
                        // posting progress.
                        continue;
                    }
                    outBuff = new BufferedOutputStream(outputStream);
                    
                    byte[] buffer = new byte[4096];  
                    int len;
                    int temp = 0;
                    while((len = inBuff.read(buffer)) != -1){  
                        // Only the current partial file is removed; entries already copied stay at
                        // the destination.
                        if(isStop){
                            targetFile.delete();
                            return false;
                        }
                        outBuff.write(buffer, 0, len);
                        dirObject.curCopyedSize += len;
                        mTotalSizeProgress += len;
                        
                        temp += len;
                        if(temp >= 50*1024){
                            temp = 0;
                            postOnCopyProgress(srcFile,mTotalFileNumProgress, mTotalFileNum, mTotalSizeProgress, mTotalSize);
                        }
                    } 
                    
                    if(moveFile){
                        // With srcParentPath as the bound, deleteFile walks up after each file and
                        // removes parent folders that have become empty, up to and including the
                        // moved directory, until one delete fails.
                        deleteFile(subSrcFile, srcParentPath);
                    }
                    FileUtils.updateMediaDB(context, new String[]{
                            subSrcFile.getPath(),targetFile.getPath()
                    }, true);
                    copySucCount++;
                }else{
                    targetFile.mkdirs();
                    // Matches the one size unit each directory added to mTotalSize in the
                    // pre-scan.
                    mTotalSizeProgress++;
                    if(moveFile){
                        deleteFile(subSrcFile, srcParentPath);
                    }
                    copySucCount++;
                }
            } catch (IOException e) {
                e.printStackTrace();
                // Example: with 10 files in the run and 4 started, this adds 6 failures, and the
                // loop still goes on to the next entry.
                mFailedNum += mTotalFileNum - mTotalFileNumProgress;
            }finally{
                try{
                    if(inBuff != null){
                        inBuff.close();
                    }
                    if(outBuff != null){
                        outBuff.close();
                    }
                    postOnCopyProgress(srcFile,mTotalFileNumProgress, mTotalFileNum, mTotalSizeProgress, mTotalSize);
                }catch(IOException e){
                    e.printStackTrace();
                    mFailedNum += mTotalFileNum - mTotalFileNumProgress;
                }
            }
        }
        
        // True if at least one entry succeeded, and a created folder counts as a success.
        return copySucCount == 0?false:true;
    }
    
    /**
     * Does not interrupt anything; the worker sees the flag at its next check, between entries or
     * between 4096-byte writes.
     */
    public void stopCopy(){
        isStop = true;
    }
    
    public boolean isStop(){
        return isStop;
    }
    
    public void setOnCopyListener(IOnCopyListener listener){
        this.listener = listener;
    }
    
    /**
     * Deletes the file, then climbs its parents until it reaches rootPath or a delete fails.
     * Example: /a/b/c/f.txt with root /a deletes f.txt, then /a/b/c, then /a/b. rootPath must be
     * an ancestor, because the loop ends only at it or on a failure.
     */
    private void deleteFile(TFile file,String rootPath){
        boolean isSuc = file.delete();
        if(!isSuc){
            return ;
        }
        String parentPath = file.getParent();
        while(!parentPath.equals(rootPath)){
            TFile parentFile = TFileFactory.newFile(context, parentPath);
            boolean suc = parentFile.delete();
            if(!suc){
                break;
            }
            parentPath = parentFile.getParent();
        }
    }
    private void postOnStart(){
        handler.post(new Runnable(){
            @Override
            public void run()
            {
                if(listener != null){
                    listener.onStart();
                }
            }
        });
    }
    
    /**
     * The values are captured as finals because the fields keep changing on the worker before the
     * runnable runs.
     */
    private void postOnPreScanProgress(final int totalFileNum,final long totalSize,final boolean isFinish){
        handler.post(new Runnable(){
            @Override
            public void run()
            {
                if(listener != null){
                    listener.onPreScanProgress(totalFileNum, totalSize, isFinish);
                }
            }
        });
    }
    
    private void postOnCopyProgress(final BaseFile file,final int completedNum,final int totalNum,final long completedSize,final long totalSize){
        handler.post(new Runnable(){
            @Override
            public void run()
            {
                if(listener != null){
                    listener.onCopyProgress(file, completedNum, totalNum, completedSize, totalSize);
                }
            }
        });
    }
    
    private void postOnCopySingleFileFinish(final BaseFile file,final TFile destFile,final boolean isSuc){
        handler.post(new Runnable(){
            @Override
            public void run()
            {
                if(listener != null){
                    listener.onCopySingleFileFinish(file, destFile, isSuc);
                }
            }
        });
    }
    
    private void postOnFinish(final int totalNum,final int failedNum){
        handler.post(new Runnable(){
            @Override
            public void run()
            {
                if(listener != null){
                    listener.onFinish(totalNum, failedNum);
                }
            }
        });
    }
    
    /**
     * Tries renameTo for each source; any source whose rename fails is returned for a real copy. A
     * source already in targetDir is skipped unless it is a CopyBaseFile, which lets it be renamed
     * in place. Each success posts onCopySingleFileFinish, which can reach the listener before
     * onStart.
     */
    private List<BaseFile> moveFileOnSamePartition(List<BaseFile> srcFiles,String targetDir){
        if(!moveFile){
            throw new RuntimeException("no move operator");
        }
        List<BaseFile> needRealMoveFiles = new ArrayList<BaseFile>();
        for(BaseFile file:srcFiles){
            String path = file.getPath();
            String srcParentPath = FileUtils.getParentPath(path);
            boolean isSameParentPath = FileUtils.equalPath(srcParentPath, targetDir);
            boolean isMoveRename = file instanceof CopyBaseFile;
            // Skipped sources are not added to the result, so they count as done and not as
            // failed.
            if(isSameParentPath && !isMoveRename){
                Log.e(TAG, "src parent path equal target path!");
                continue;
            }
            String newFileName = CommonStaticMethods.replaceFirstStr(path, srcParentPath, targetDir);
            if (!Utils.strEmpty(getFileAlias(file))) {
                // The alias replaces only the last path component, keeping the target directory.
                newFileName = new File(newFileName).getParent() + "/" + getFileAlias(file);
            }
            TFile oldFile = file.getFile(context);
            TFile newFile = TFileFactory.newFile(context, newFileName);
            boolean suc = oldFile.renameTo(newFile);
            if(!suc){
                needRealMoveFiles.add(file);
            }else {
                Log.d(TAG, "move(rename) file succeed");
                // The third argument is true only for non-directories.
                TUpdateMediaDBService.start(context, new String[]{
                        path,newFileName
                }, !file.isDirectory());
                postOnCopySingleFileFinish(file, newFile, true);
            }
        }
        
        // When nothing is left to copy, this method itself posts onFinish with the input size and
        // zero failures.
        if(needRealMoveFiles.isEmpty()){
            int size = srcFiles.size();
            postOnFinish(size, 0);
        }
        
        return needRealMoveFiles;
    }
    
    /**
     * Pre-scan record for one top-level directory. totalSize holds only file bytes, unlike
     * mTotalSize, and the cur* fields are advanced during copyDir.
     */
    class DirOject {
        public long totalFileNum;
        public long curCopyedFileNum;
        public long totalSize;
        public long curCopyedSize;
        public List<BaseFile> subFiles = new ArrayList<BaseFile>();
    }
    
    /**
     * Every callback runs on the main thread. Copies report onStart, onPreScanProgress,
     * onCopyProgress and onCopySingleFileFinish, then onFinish.
     */
    public static interface IOnCopyListener {
        public void onStart();
        
        public void onPreScanProgress(int totalFileNum, long totalSize, boolean isFinish);
        
        public void onCopySingleFileFinish(BaseFile file, TFile file2, boolean isSuc);
        
        public void onCopyProgress(BaseFile file, int completedNum, int totalNum, long completedSize, long totalSize);

        public void onFinish(int totalFileNum, int failedFileNum);
    }
    
    /**
     * Carries an optional destination name in mAlias. Its type alone also allows a move within the
     * same directory, which acts as a rename.
     */
    public static final class CopyBaseFile extends BaseFile{

        private static final long serialVersionUID = 1784918185162206149L;
        public String mAlias;
        public CopyBaseFile(){
            super();
        }
        public CopyBaseFile(TFile file){
            super(file);
        }
        public CopyBaseFile(TFile file,String alias){
            super(file);
            this.mAlias = alias;
        }
    }
}
