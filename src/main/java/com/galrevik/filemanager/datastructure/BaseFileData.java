/*
 * Holds just the path, in a public field that is read and written directly.
 */
package com.galrevik.filemanager.datastructure;

/**
 * A file known by its path.
 */
public class BaseFileData {
    public String mFilePath;
}
