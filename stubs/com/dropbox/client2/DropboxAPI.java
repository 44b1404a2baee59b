/*
 * Every public call first goes through root(), which throws DropboxUnlinkedException for an
 * unlinked session and a plain DropboxException when the property is unset, then maps the Dropbox
 * path onto that folder. toEntry builds each Entry and gives a listed folder an MD5 hash of its
 * children's names, sizes and times, which metadata compares to answer 304.
 */
package com.dropbox.client2;

import com.dropbox.client2.android.AndroidAuthSession;
import com.dropbox.client2.exception.DropboxException;
import com.dropbox.client2.exception.DropboxServerException;
import com.dropbox.client2.exception.DropboxUnlinkedException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Replacement of the Dropbox Core SDK v1 (com.dropbox.client2), which no registry serves and whose
 * server is gone. Written from what the app calls: the account's files are kept in a folder on
 * this machine named by the system property "dropbox.stub.root", and every request does its
 * work there. Without that setting, requests fail as an unreachable server would.
 */
public class DropboxAPI<SESS_T extends AndroidAuthSession> {
    public static final String ROOT_PROPERTY = "dropbox.stub.root";

    private final SESS_T mSession;

    public DropboxAPI(SESS_T session) {
        mSession = session;
    }

    public static class Entry {
        public long bytes;
        public String hash;
        public String icon;
        public boolean isDir;
        public String modified;
        public String path;
        public String root;
        public String size;
        public boolean thumbExists;
        public boolean isDeleted;
        public List<Entry> contents;
    }

    public static class Account implements Serializable {
        private static final long serialVersionUID = 1L;
        public String displayName;
        public long uid;
    }

    public static class DropboxLink {
        public String url;
    }

    public static class DropboxInputStream extends FilterInputStream {
        DropboxInputStream(InputStream in) {
            super(in);
        }
    }

    public class UploadRequest {
        private final String mPath;
        private final InputStream mInput;
        private final long mLength;

        UploadRequest(String path, InputStream input, long length) {
            mPath = path;
            mInput = input;
            mLength = length;
        }

        /**
         * Stores exactly the announced number of bytes under the path.
         */
        public Entry upload() throws DropboxException {
            File file = file(mPath);
            byte[] buffer = new byte[8192];
            long left = mLength;
            try (OutputStream out = new FileOutputStream(file)) {
                while (left > 0) {
                    int n = mInput.read(buffer, 0, (int) Math.min(buffer.length, left));
                    if (n < 0) {
                        throw new DropboxException("upload ended early");
                    }
                    out.write(buffer, 0, n);
                    left -= n;
                }
            } catch (IOException e) {
                throw new DropboxException(e.getMessage());
            }
            return toEntry(file, false);
        }
    }

    private File root() throws DropboxException {
        if (!mSession.isLinked()) {
            throw new DropboxUnlinkedException();
        }
        String root = System.getProperty(ROOT_PROPERTY);
        if (root == null) {
            throw new DropboxException("Dropbox server is not reachable");
        }
        return new File(root);
    }

    private File file(String path) throws DropboxException {
        return new File(root(), path);
    }

    private File existing(String path) throws DropboxException {
        File file = file(path);
        if (!file.exists()) {
            throw new DropboxServerException(DropboxServerException._404_NOT_FOUND, "not found: " + path);
        }
        return file;
    }

    private Entry toEntry(File file, boolean list) throws DropboxException {
        Entry entry = new Entry();
        entry.path = "/" + root().toPath().toAbsolutePath().normalize()
                .relativize(file.toPath().toAbsolutePath().normalize()).toString();
        entry.root = "dropbox";
        entry.isDir = file.isDirectory();
        entry.bytes = entry.isDir ? 0 : file.length();
        entry.size = entry.bytes + " bytes";
        entry.icon = entry.isDir ? "folder" : "page_white";
        entry.modified = RESTUtility.formatDate(new Date(file.lastModified()));
        if (entry.isDir && list) {
            entry.contents = new ArrayList<Entry>();
            StringBuilder listing = new StringBuilder();
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    entry.contents.add(toEntry(child, false));
                    listing.append(child.getName()).append(child.length()).append(child.lastModified());
                }
            }
            entry.hash = md5(listing.toString());
        }
        return entry;
    }

    private static String md5(String str) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException | IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public Account accountInfo() throws DropboxException {
        Account account = new Account();
        account.displayName = root().getName();
        account.uid = Math.abs(root().getAbsolutePath().hashCode());
        return account;
    }

    /**
     * A folder's listing comes with a hash; asking again with that hash answers 304 while the
     * folder is unchanged.
     */
    public Entry metadata(String path, int fileLimit, String hash, boolean list, String rev) throws DropboxException {
        Entry entry = toEntry(existing(path), list);
        if (hash != null && hash.equals(entry.hash)) {
            throw new DropboxServerException(DropboxServerException._304_NOT_MODIFIED, "not modified");
        }
        return entry;
    }

    /**
     * Gives a file: URI on this machine, where the SDK returns a web link served by Dropbox.
     */
    public DropboxLink share(String path) throws DropboxException {
        DropboxLink link = new DropboxLink();
        link.url = existing(path).toURI().toString();
        return link;
    }

    /**
     * Files and folders under path whose names hold query, case ignored.
     */
    public List<Entry> search(String path, String query, int fileLimit, boolean includeDeleted) throws DropboxException {
        List<Entry> ret = new ArrayList<Entry>();
        search(existing(path), query.toLowerCase(Locale.US), ret);
        return ret;
    }

    private void search(File dir, String query, List<Entry> ret) throws DropboxException {
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.getName().toLowerCase(Locale.US).contains(query)) {
                ret.add(toEntry(child, false));
            }
            if (child.isDirectory()) {
                search(child, query, ret);
            }
        }
    }

    public void delete(String path) throws DropboxException {
        try {
            deleteTree(existing(path));
        } catch (IOException e) {
            throw new DropboxException(e.getMessage());
        }
    }

    private static void deleteTree(File file) throws IOException {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteTree(child);
            }
        }
        Files.delete(file.toPath());
    }

    public Entry copy(String fromPath, String toPath) throws DropboxException {
        File to = file(toPath);
        try {
            copyTree(existing(fromPath), to);
        } catch (IOException e) {
            throw new DropboxException(e.getMessage());
        }
        return toEntry(to, false);
    }

    private static void copyTree(File from, File to) throws IOException {
        if (from.isDirectory()) {
            Files.createDirectories(to.toPath());
            for (File child : from.listFiles()) {
                copyTree(child, new File(to, child.getName()));
            }
        } else {
            Files.copy(from.toPath(), to.toPath());
        }
    }

    public Entry move(String fromPath, String toPath) throws DropboxException {
        File to = file(toPath);
        try {
            Files.move(existing(fromPath).toPath(), to.toPath(), StandardCopyOption.ATOMIC_MOVE);
        } catch (IOException e) {
            throw new DropboxException(e.getMessage());
        }
        return toEntry(to, false);
    }

    public Entry createFolder(String path) throws DropboxException {
        File dir = file(path);
        if (dir.exists() || !dir.mkdirs()) {
            throw new DropboxServerException(DropboxServerException._403_FORBIDDEN, "cannot create " + path);
        }
        return toEntry(dir, false);
    }

    /**
     * parentRev and listener are ignored, so no upload progress is ever reported, unlike the SDK's
     * progress listener.
     */
    public UploadRequest putFileRequest(String path, InputStream is, long length, String parentRev,
            Object listener) throws DropboxException {
        root();
        return new UploadRequest(path, is, length);
    }

    /**
     * rev is ignored and the current file is always streamed, unlike the SDK, which streams the
     * requested revision.
     */
    public DropboxInputStream getFileStream(String path, String rev) throws DropboxException {
        File file = existing(path);
        try {
            return new DropboxInputStream(new FileInputStream(file));
        } catch (IOException e) {
            throw new DropboxException(e.getMessage());
        }
    }
}
