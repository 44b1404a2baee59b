/*
 * Adapts a TRootIO opened for writing to OutputStream. Every write, single bytes included, becomes
 * at least one server request, and a false result from TRootIO.write is raised as IOException.
 */
package com.galrevik.filemanager.core;

import android.content.Context;

import java.io.IOException;
import java.io.OutputStream;

public class TRootFileOutputStream extends OutputStream {
    private TRootIO rootIO;
    public TRootFileOutputStream(Context context, String path) throws IOException {
        rootIO = new TRootIO(context);
        rootIO.open(path, TRootIO.MODE_WRITE);
    }

    @Override
    public void write(int oneByte) throws IOException {
        byte[] buff = new byte[1];
        // Only the low 8 bits are kept, so 0x1FF is written as 0xFF.
        buff[0] = (byte)oneByte;
        write(buff, 0, 1);
    }

    @Override
    public void write(byte[] buffer, int offset, int count) throws IOException {
        if (!rootIO.write(buffer, offset, count)) {
            throw new IOException("write file is error");
        }
    }

    @Override
    public void close() throws IOException {
        super.close();
        rootIO.close();
    }
}
