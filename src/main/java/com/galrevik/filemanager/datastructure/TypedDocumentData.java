/*
 * Public fields only, read and written directly; mSubPathIds keeps the ids as one text string
 * rather than a list.
 */
package com.galrevik.filemanager.datastructure;

import java.util.List;

/**
 * A group of documents of one type (an app's folders, the user's picks), with the media ids of
 * its files joined by commas.
 */
public class TypedDocumentData {
    public int mId;
    public int mDocumentType;
    public String mDescription;
    public List<String> mSubPaths;
    public String mSubPathIds;
    public int mFileNum;
}
