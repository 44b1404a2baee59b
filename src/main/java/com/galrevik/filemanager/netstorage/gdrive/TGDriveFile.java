/*
 * Presents one Google Drive item as a TFile addressed by path, although Drive itself addresses
 * items by id. checkMetadata bridges the two: it takes the id from supplied metadata, an explicit
 * id, GDriveManager's path-to-id cache or, for "/", the account's root id, then fetches and keeps
 * the metadata. listFiles, mkdirs and checkMetadata add to that cache, so mkdirs and outputStream
 * work only once the parent path has been listed or created. Content moves through pipes fed by
 * background threads: inputStream downloads into a pipe the caller reads, and outputStream uploads
 * from a pipe the caller writes. Methods that must reach Drive return null, false or 0 while
 * GDriveManager has no client.
 */
package com.galrevik.filemanager.netstorage.gdrive;

import android.content.Context;

import com.google.api.client.googleapis.media.MediaHttpDownloader;
import com.google.api.client.googleapis.media.MediaHttpUploader;
import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.InputStreamContent;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;
import com.google.api.services.drive.model.ParentReference;
import com.galrevik.filemanager.common.CommonStaticMethods;
import com.galrevik.filemanager.core.TFile;
import com.galrevik.filemanager.core.TGlobalPath;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.util.ArrayList;
import java.util.List;

public class TGDriveFile extends TFile {
    public final static String  PREFIX = "gdrive://";
    /**
     * Drive metadata for this item; null until passed to the constructor or fetched by
     * checkMetadata, after which it is kept and not reloaded.
     */
    private File                mFile;
    private TGlobalPath         mPath = null;
    private Context             mContext = null;
    /**
     * Drive id of this item, resolved from mFile, setFileId or the manager's cache.
     */
    private String              mFileId = null;
    
    /**
     * Throws NullPointerException for a null context or path; a null file just defers metadata to
     * the first checkMetadata call.
     */
    public TGDriveFile(Context context, String path, File file) {
        super(path);
        if(context == null || path == null) {
            throw new NullPointerException("something null.");
        }
        mPath    = new TGlobalPath(path);
        mContext = context;
        if(file != null) {
            mFile = file;
        }
    }
    
    public void setFileId(String strFileId) {
        mFileId = strFileId;
    }

    @Override
    public TFile[] listFiles() {
        TFile[] ret = null;
        Drive drive = GDriveManager.getInstance().getDrive();
        if(drive != null && checkMetadata()) {
            List<TFile> result = new ArrayList<TFile>();
            try {
                // The query matches items whose parents include this folder's id, so only direct
                // children come back, one page at a time.
                Drive.Files.List request = drive.files().list().setQ("'" + mFileId +"' in parents");

                do {
                    FileList children = request.execute();
                    for(File file : children.getItems()) {
                        String strMimeType = file.getMimeType();

                        // Keeps items with no MIME type, any non-Google-apps type, and folders;
                        // other Google-apps types are skipped. For example "text/plain" and
                        // "application/vnd.google-apps.folder" stay, while
                        // "application/vnd.google-apps.spreadsheet" is dropped.
                        if((strMimeType == null || !strMimeType.startsWith("application/vnd.google-apps.") || strMimeType.equals("application/vnd.google-apps.folder")) == false) {
                            continue;
                        }
                        // The slash test avoids a double slash when this path already ends in "/";
                        // a child titled "a.txt" under ".../docs" becomes ".../docs/a.txt".
                        String strPath = getPath() + (getPath().endsWith("/") ? "" : "/") + file.getTitle();
                        TGDriveFile tfile = new TGDriveFile(mContext, strPath, file);
                        // Each child gets its id and metadata up front, so later calls on it need
                        // no lookup, and its real path is registered so mkdirs and outputStream
                        // inside it can find it as a parent.
                        tfile.setFileId(file.getId());
                        result.add(tfile);
                        GDriveManager.getInstance().putFileId(file.getId(), tfile.mPath.getRealPath());
                    }
                    // A null or empty next-page token ends the loop; an IOException on any page
                    // keeps the children already gathered.
                    request.setPageToken(children.getNextPageToken());
                }while(request.getPageToken() != null && request.getPageToken().length() > 0);
            } catch (IOException e) {
                e.printStackTrace();
            }
            int nSize = result.size();
            // An empty folder, like a failed lookup, yields null rather than an empty array.
            if(nSize != 0) {
                ret = new TFile[nSize];
                result.toArray(ret);
            }
        }
        return ret;
    }

    @Override
    public TFile[] listFiles(TFile.FileFilter filter) {
        return null;
    }

    @Override
    public boolean delete() {
        boolean bRet = true;
        Drive drive = GDriveManager.getInstance().getDrive();
        if(drive == null || mFileId == null && !checkMetadata()) {
            bRet = false;
        }
        else {
            try {
                Drive.Files.Delete d = drive.files().delete(mFileId);
                d.execute();
            } catch (IOException e) {
                e.printStackTrace();
                bRet = false;
            }
        }
        // On success the cache entry holding this id is dropped, so the path no longer resolves to
        // the deleted item.
        if(bRet) {
            GDriveManager.getInstance().removeFileId(mFileId);
        }
        return bRet;
    }
    
    @Override
    public boolean copy(String newPath, final OnCopyListener listener) {
        return false;
    }

    @Override
    public boolean renameTo(TFile newPath) {
        boolean result = false;
        // Only a rename within the same parent folder to another Drive file is handled; anything
        // else returns false without a request.
        if(!(newPath instanceof TGDriveFile) || !getParent().equals(newPath.getParent())) {
            return false;
        }
        if(mFileId == null && !checkMetadata()) {
            return result;
        }
        Drive drive = GDriveManager.getInstance().getDrive();
        if(drive != null) {
            // The update body carries only the title, so the item keeps its parents and content.
            File file = new File();
            file.setTitle(newPath.getName());
            try {
                Drive.Files.Update d = drive.files().update(mFileId, file);
                d.execute();
                result = true;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    @Override
    public boolean mkdirs() {
        Drive drive = GDriveManager.getInstance().getDrive();
        if(drive == null) {
            return false;
        }
        
        // Creates only the last path component: for real path "/a/b" the parent "/a" must already
        // be in the cache, from listing or an earlier mkdirs, or the call returns false.
        String strParentId = GDriveManager.getInstance().getFileId(CommonStaticMethods.getFileParent(mPath.getRealPath()));
        if(strParentId == null) {
            return false;
        }
        
        File file = new File();
        file.setTitle(getName());
        file.setMimeType("application/vnd.google-apps.folder");
        List<ParentReference> parents = new ArrayList<ParentReference>();
        parents.add(new ParentReference().setId(strParentId));
        file.setParents(parents);
        
        boolean result;
        try {
        	String strFileId = drive.files().insert(file).execute().getId();
            // Registers the new folder so files and folders can be created inside it right away.
            GDriveManager.getInstance().putFileId(strFileId, mPath.getRealPath());
        	result = true;
        } catch (IOException e) {
            result = false;
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public boolean createTextFile() {
        return false;
    }
    
    @Override
    public long lastModified() {
        long ret = 0L;
        if(checkMetadata()) {
            // The DateTime value is milliseconds since the epoch; 0 means no metadata or no date.
            if(mFile.getModifiedDate() != null) {
                ret = mFile.getModifiedDate().getValue();
            }
        }
        return ret;
    }

    @Override
    public void setLastModified(long lastModified) {
    }

    @Override
    public long length() {
        long ret = 0L;
        if(checkMetadata()) {
            // A missing size in the metadata gives 0.
            if(mFile.getFileSize() != null) {
                ret = mFile.getFileSize();
            }
        }
        return ret;
    }

    @Override
    public void setLength(long length) {
    }

    @Override
    public String getParent() {
        // Rebuilds a full path from this path's prefix and the parent of its real path, so real
        // path "/a/b" yields the full form of "/a".
        return TGlobalPath.getFullPath(mPath.getPrefix(), "", CommonStaticMethods.getFileParent(mPath.getRealPath()));
    }

    @Override
    public boolean exists() {
        // May make a network request when metadata is not loaded yet.
        return checkMetadata();
    }

    @Override
    public boolean canWrite() {
        return true;
    }

    @Override
    public boolean canRead() {
        return true;
    }

    @Override
    public boolean isDirectory() {
        boolean result = false;
        if(checkMetadata()) {
            String strMimeType = mFile.getMimeType();
            if(strMimeType != null && strMimeType.equals("application/vnd.google-apps.folder")) {
                result = true;
            }
        }
        return result;
    }

    @Override
    public boolean isHidden() {
        return false;
    }

    @Override
    public boolean isFile() {
        // Anything not known to be a folder counts as a file, including an item whose metadata
        // could not be loaded.
        return !isDirectory();
    }

    @Override
    public String getName() {
        return CommonStaticMethods.getFileNameFromPath(getPath());
    }

    @Override
    public String getPath() {
        return mPath.getFullPath();
    }

    @Override
    public OutputStream outputStream() {
        final Drive drive = GDriveManager.getInstance().getDrive();
        if(drive == null) {
            return null;
        }
        // The parent must already be in the cache; writing always inserts a new Drive item under
        // it, and no existing item of that name is looked up or replaced.
        String strParentId = GDriveManager.getInstance().getFileId(CommonStaticMethods.getFileParent(mPath.getRealPath()));
        
        if(strParentId == null) {
            return null;
        }
        
        File file = new File();
        file.setTitle(getName());
        List<ParentReference> parentList = new ArrayList<ParentReference>();
        ParentReference pr = new ParentReference().setId(strParentId);
        parentList.add(pr);
        file.setParents(parentList);
        // The caller writes into pos and the upload thread reads pis; once the pipe buffer is
        // full, writes block until the upload consumes the data.
        final PipedInputStream pis = new PipedInputStream();
        PipedOutputStream pos;
        // Closing the returned stream waits for the upload, and a failed upload makes it throw.
        final Thread[] upload = new Thread[1];
        // Single-element arrays let the anonymous stream and thread share the thread handle and
        // its error.
        final IOException[] failure = new IOException[1];
        
        try {
            pos = new PipedOutputStream(pis) {
                @Override
                public void close() throws IOException {
                    // The pipe is closed before joining because the upload reads until end of
                    // stream; joining first would wait forever.
                    super.close();
                    try {
                        if (upload[0] != null) {
                            // Joining also makes the upload thread's write to failure visible
                            // here.
                            upload[0].join();
                        }
                    } catch (InterruptedException e) {
                        throw new java.io.InterruptedIOException();
                    }
                    if (failure[0] != null) {
                        throw failure[0];
                    }
                }
            };
        } catch (IOException e) {
            e.printStackTrace();
            try {
                pis.close();
            } catch (IOException e2) {
                e2.printStackTrace();
            }
            return null;
        }
        
        // Empty content type with no length set, so the whole body is read from the pipe until it
        // closes.
        InputStreamContent content = new InputStreamContent("", pis);
        Drive.Files.Insert insert = null;
        try {
            insert = drive.files().insert(file, content);
            MediaHttpUploader uploader = insert.getMediaHttpUploader();
            // Direct upload sends the content in one request rather than in resumable chunks.
            uploader.setDirectUploadEnabled(true);
        } catch (IOException e) {
            try {
                pis.close();
            } catch (IOException e2) {
                e2.printStackTrace();
            }
            e.printStackTrace();
            return null;
        }
        if(insert != null) {
            final Drive.Files.Insert fInsert = insert;
            upload[0] = new Thread() {
                @Override
                public void run() {
                    super.run();
                    try {
                        fInsert.execute();
                    } catch (IOException e) {
                        e.printStackTrace();
                        failure[0] = e;
                    }
                    finally {
                        try {
                            // Closing the read end on every outcome makes further writes to the
                            // caller's stream fail instead of blocking once the upload has ended.
                            pis.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            };
            upload[0].start();
        }
        return pos;
    }

    @Override
    public InputStream inputStream() {
        InputStream ret = null;
        final Drive drive = GDriveManager.getInstance().getDrive();
        // The download runs on its own thread, writing into pos while the caller reads the
        // returned end; a download error is only printed, and the reader sees the stream end.
        if(drive != null && checkMetadata()) {
            final PipedOutputStream pos = new PipedOutputStream();
            try {
                ret = new PipedInputStream(pos);
            } catch (IOException e) {
                e.printStackTrace();
                try {
                    pos.close();
                } catch (IOException e2) {
                    e2.printStackTrace();
                }
            }
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    // Reuses the shared transport and the Drive client's request initializer, so
                    // the download carries the same credentials as other requests.
                    MediaHttpDownloader downloader = new MediaHttpDownloader(GDriveManager.getInstance().getHttpTransport(), drive.getRequestFactory().getInitializer());
                    downloader.setDirectDownloadEnabled(true);
                    try {
                        downloader.download(new GenericUrl(mFile.getDownloadUrl()), pos);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    finally {
                        try {
                            // Closing the write end gives the reader a normal end of stream;
                            // without it the reader would not see the data finish.
                            pos.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }.start();
        }
        return ret;
    }

    @Override
    public String getCanonicalPath() {
        return getPath();
    }
    
    @Override
    public void deleteOnExit() {         
    }
    
    public String getRootId() {
        GDriveManager dm = GDriveManager.getInstance();
        Drive drive = dm.getDrive();
        if(drive == null) {
            return null;
        }
        
        // The root id is cached under "/", so only the first call per session asks Drive for
        // rootFolderId; a failed request returns null and caches nothing.
        String ret = dm.getFileId("/");
        if(ret == null) {
            try {
                ret = drive.about().get().setFields("rootFolderId").execute().getRootFolderId();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if(ret != null) {
                dm.putFileId(ret, "/");
            }
        }
        return ret;
    }
    
    public boolean checkMetadata() {
        //File是否已初始化，要么初始化好了，要么已设置id
        if(mFile != null) {
            // With metadata present no request is made; the id is taken from it.
            mFileId = mFile.getId();
            return true;
        }
        //如果有path但是没有id，通过path找id
        if(mFileId == null) {
            // Falls back from an explicit id to the cache by real path, then to the root id for
            // "/"; any other uncached path returns false.
            mFileId = GDriveManager.getInstance().getFileId(mPath.getRealPath());
        }
        if(mFileId == null) {
            if(mPath.getRealPath().equals("/")) {
                mFileId = getRootId();
            }
        }
        if(mFileId == null) {
            return false;
        }
        
        //通过id拿到文件对象
        Drive drive = GDriveManager.getInstance().getDrive();
        if(drive == null) {
            return false;
        }
        try {
            // A fetch error leaves mFile null and returns false, but mFileId stays set so the next
            // call retries the fetch directly; a success re-registers the path so the cache points
            // at this id.
            mFile = drive.files().get(mFileId).execute();
            GDriveManager.getInstance().putFileId(mFile.getId(), mPath.getRealPath());
        } catch (IOException e) {
            e.printStackTrace();
        }
        return mFile != null;
    }
}
