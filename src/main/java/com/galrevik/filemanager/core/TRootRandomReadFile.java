/*
 * Gives TRandomAccess reads over a root-server file through a TRootIO opened for reading. seek is
 * always absolute (SEEK_SET), and length puts the position back after measuring.
 */
package com.galrevik.filemanager.core;

import android.content.Context;

import java.io.IOException;

public class TRootRandomReadFile extends TRandomAccess{
    private TRootIO rootIO;
    public TRootRandomReadFile(Context context, String path) throws IOException {
        rootIO = new TRootIO(context);
        rootIO.open(path, TRootIO.MODE_READ);
    }

    @Override
    public void seek(long offset) throws IOException {
        rootIO.seek(offset,TRootIO.SEEK_SET);
    }

    @Override
    public int read(byte[] buffer, int byteOffset, int byteCount) throws IOException {
        return rootIO.read(buffer,byteOffset,byteCount);
    }

    @Override
    public void close() {
        rootIO.close();
    }

    @Override
    public long length() throws IOException {
        return rootIO.length();
    }
}
