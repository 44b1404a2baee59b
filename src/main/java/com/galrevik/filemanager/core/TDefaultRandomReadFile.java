/*
 * Adapts a java.io.RandomAccessFile, opened read-only, to the TRandomAccess operations; length,
 * seek, read and close each pass straight through.
 */
package com.galrevik.filemanager.core;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Read-only random access to a file that the app can read itself.
 */
public class TDefaultRandomReadFile extends TRandomAccess {
    private RandomAccessFile mFile;

    public TDefaultRandomReadFile(String path) throws FileNotFoundException {
        mFile = new RandomAccessFile(path, "r");
    }

    @Override
    public long length() throws IOException {
        return mFile.length();
    }

    @Override
    public void seek(long pos) throws IOException {
        mFile.seek(pos);
    }

    @Override
    public int read(byte[] buffer, int offset, int size) throws IOException {
        // Returns the count actually read, which may be less than size, or -1 at the end of the
        // file.
        return mFile.read(buffer, offset, size);
    }

    @Override
    public void close() {
        try {
            // Errors on close are printed, not thrown, so close can be called during cleanup
            // without a try.
            mFile.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
