/*
 * Plain public strings, one per tag, which stay null until set; the year is kept as text too.
 */
package com.galrevik.filemanager.datastructure;

/**
 * The ID3 tags of one song.
 */
public class MusicFileData {
    public String id3Title;
    public String id3Artist;
    public String id3Album;
    public String id3Year;
    public String id3Comment;
}
