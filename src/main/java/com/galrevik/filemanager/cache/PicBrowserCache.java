/*
 * Single-slot cache of one picture list, tagged with a key built from sort, size and parent path.
 * setPics replaces both the key and the list, storing a copy of the list. getPics returns a fresh
 * copy only when the requested key matches; otherwise it drops the stored list and returns null.
 */
package com.galrevik.filemanager.cache;

import com.galrevik.filemanager.entities.Pic;

import java.util.ArrayList;
import java.util.List;

public class PicBrowserCache {
    private String key;
    private List<Pic> pics;

    public synchronized List<Pic> getPics(int sort, long size, String parentPath) {
        String key = makeKey(sort, size, parentPath);
        List<Pic> result;
        // A mismatch drops the list but keeps the key, so a later request with the old key also
        // gets null.
        if (key.equals(this.key)) {
            result = copyPics(pics);
        } else {
            if (pics != null) {
                pics.clear();
                pics = null;
            }
            result = null;
        }
        return result;
    }

    public synchronized void setPics(int sort, long size, String parentPath, List<Pic> pics) {
        this.key = makeKey(sort, size, parentPath);
        this.pics = copyPics(pics);
    }

    public synchronized void clear() {
        this.key = null;
        if (pics != null) {
            pics.clear();
            pics = null;
        }
    }

    private List<Pic> copyPics(List<Pic> srcPics) {
        if (srcPics == null) {
            return null;
        }
        List<Pic> result = new ArrayList<Pic>();
        for (Pic pic : srcPics) {
            try {
                Pic newPic = (Pic) pic.clone();
                newPic.setChecked(false);
                result.add(newPic);
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    private String makeKey(int sort, long size, String parentPath) {
        // The parts are joined without separators: sort 2, size 100 and parent /sdcard/DCIM give
        // pic browser:2100/sdcard/DCIM, and a null parent leaves just the prefix and the numbers.
        String key = "pic browser:" + sort + size;
        if (parentPath != null) {
            key = key + parentPath;
        }
        return key;
    }
}
