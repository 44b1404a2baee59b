/*
 * Three long ids, public and starting at 0, set by whoever makes the link.
 */
package com.galrevik.filemanager.datastructure;

/**
 * Ties an indexed folder to the app and the file type it holds.
 */
public class TypedFolderData {
    public long mTypeId;
    public long mFolderId;
    public long mAppId;
}
