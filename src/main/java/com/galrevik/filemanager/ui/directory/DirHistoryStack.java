/*
 * Records visited directory paths with a list position, newest on top. save drops any entry with
 * the same path before pushing, so each path is held once and a revisited path moves to the top.
 * lastDir pops the newest entry or returns null when empty, and delete removes an entry by path.
 */
package com.galrevik.filemanager.ui.directory;

import java.util.Stack;

/**
 * 文件路径记录栈
 */
public class DirHistoryStack {

    public class UrlPathData {
        public String urlPath;
        public int urlPos;

        /**
         * Entries match by path only, so contains and remove in save and delete find an entry
         * whatever its urlPos.
         */
        @Override
        public boolean equals(Object object) {
            if (this == object) {
                return true;
            }
            return urlPath.equals(((UrlPathData) object).urlPath);
        }
        @Override
        public String toString() {
            return this.urlPath;
        }

    }

    private Stack<UrlPathData> mUrlHistory = new Stack<UrlPathData>();

    public void save(String urlPath,int urlPos) {

        UrlPathData u = new UrlPathData();
        u.urlPath = urlPath;
        u.urlPos = urlPos;

        if (mUrlHistory.contains(u)) {
            mUrlHistory.remove(u);
        }

        mUrlHistory.push(u);

    }
    
    public UrlPathData lastDir(){
        if(!mUrlHistory.isEmpty()){
            return mUrlHistory.pop();
        }
        return null;
    }

    public boolean hasLast() {

        if (!mUrlHistory.isEmpty()) {
            return true;
        }
        return false;
    }

    public void delete(String url) {
        UrlPathData u = new UrlPathData();
        u.urlPath = url;

        if (mUrlHistory.contains(u)) {
            mUrlHistory.remove(u);
        }

    }

}
