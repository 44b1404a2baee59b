/*
 * A bean holding one song's title, singer, album, year, duration and size text on top of BaseFile,
 * each in a private field with a getter and a setter.
 */
package com.galrevik.filemanager.entities;

/**
 * One song of the media store, with its tags.
 */
public class MusicVo extends BaseFile {
    /**
     * Fixed so that the serialized form of this class keeps one version id.
     */
    private static final long serialVersionUID = 1L;
    private String title;
    private String singer;
    private String ablum;
    private String year;
    private long duration;
    /**
     * The size already turned into display text, apart from any numeric size that BaseFile keeps.
     */
    private String sizeStr;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSinger() {
        return singer;
    }

    public void setSinger(String singer) {
        this.singer = singer;
    }

    public String getAblum() {
        return ablum;
    }

    public void setAblum(String ablum) {
        this.ablum = ablum;
    }

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public String getSizeStr() {
        return sizeStr;
    }

    public void setSizeStr(String sizeStr) {
        this.sizeStr = sizeStr;
    }
}
