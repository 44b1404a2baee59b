/*
 * Adapts a TRootIO opened for reading to InputStream. Construction sends the open request, reads
 * go through TRootIO's chunked reads, and close releases its client.
 */
package com.galrevik.filemanager.core;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;

public class TRootFileInputStream extends InputStream {
    private TRootIO rootIO;
    public TRootFileInputStream(Context context, String path) throws IOException {
        rootIO = new TRootIO(context);
        rootIO.open(path, TRootIO.MODE_READ);
    }

    @Override
    public int read() throws IOException {
        // Masks with 0xFF so that a byte of 0xFF returns 255 rather than the -1 that marks end of
        // file.
        byte[] buff = new byte[1];
        int num = rootIO.read(buff, 0, 1);
        if(-1 != num) {
            return buff[0] & 0xFF;
        }
        return -1;
    }

    @Override
    public int read(byte[] buffer, int byteOffset, int byteCount) throws IOException {
        return rootIO.read(buffer, byteOffset, byteCount);
    }

    @Override
    public void close() throws IOException {
        super.close();
        rootIO.close();
    }
}
