/*
 * Groups plain data holders for file detail screens. BaseDetails carries the fields every file
 * has, already formatted as strings except the stat data and the directory flag. ImageDetails adds
 * picture metadata and AudioDetails adds audio tags on top of those. All fields are public and
 * assigned directly, with no logic here.
 */
package com.galrevik.filemanager.entities;

import com.galrevik.filemanager.nativeinterface.FileStatData;

public class FileDetails {
    public static class BaseDetails {
        public String path;
        public String created;
        public String modified;
        public String hidden;
        public String size;
        public String readable;
        public String writable;
        public String type;
        /**
         * The raw stat result is kept beside the string fields.
         */
        public FileStatData permissionData;
        public boolean isDirectory;
    }

    /**
     * 图片详情信息
     */
    public static class ImageDetails extends BaseDetails {
        public String orientation;
        public String whiteBalance;
        public String maker;
        public String model;
        public String widthHeight;
        public String exposureTime;
        public String focalLength;
        public String flash;
        public String iso;
        public String date;
        public String longitude;
        public String latitude;
    }

    /**
     * 音频详情信息
     */
    public static class AudioDetails extends BaseDetails {
        public String title;
        public String ablum;
        public String author;
        public String duration;
        public String sampleRate;
        public String classical;
        public String yearRecorded;
    }

}
