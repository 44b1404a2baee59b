/*
 * Minimal random-access reader: length, seek, read into a buffer range, close.
 */
package com.galrevik.filemanager.core;

import java.io.IOException;

public abstract class TRandomAccess {
    public abstract long length() throws IOException;
    public abstract void seek(long pos) throws IOException;
    public abstract int read(byte[] buffer, int offset, int size) throws IOException;
    public abstract void close();
}
