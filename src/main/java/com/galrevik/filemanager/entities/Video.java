/*
 * A bean that adds a date and a duration to BaseFile; the date is a long and the duration an int,
 * unlike MusicVo's long duration.
 */
package com.galrevik.filemanager.entities;

/**
 * One video of the media store.
 */
public class Video extends BaseFile {
    private static final long serialVersionUID = 1L;
    private long date;
    private int duration;

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }
}
