package com.google.code.juds;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.StandardProtocolFamily;
import java.net.UnixDomainSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Replacement of the JUDS library's base class (com.google.code.juds, not served by any registry),
 * written from what UnixDomainSocketClient uses. Instead of JUDS' native library, the connection
 * is a JDK AF_UNIX stream channel; nativeOpen keeps it under a handle number.
 */
public abstract class UnixDomainSocket {
    private static final Map<Integer, SocketChannel> sChannels = new ConcurrentHashMap<Integer, SocketChannel>();
    private static final AtomicInteger sNextHandle = new AtomicInteger(1);

    protected String socketFile;
    protected int socketType;
    protected int nativeSocketFileHandle;
    protected InputStream in;
    protected OutputStream out;

    /**
     * Connects a stream socket (type 1) to the socket file; -1 when that fails.
     */
    protected static int nativeOpen(String socketFile, int socketType) {
        try {
            // socketType is ignored: the channel is always a stream connection, whereas JUDS also
            // opens datagram sockets.
            SocketChannel channel = SocketChannel.open(StandardProtocolFamily.UNIX);
            if (socketFile.getBytes().length < 108) {
                channel.connect(UnixDomainSocketAddress.of(socketFile));
            } else {
                // sun_path holds 108 bytes; a longer path (the host's data folders are long) is
                // reached through a short link
                Path dir = Files.createTempDirectory("juds");
                Path link = Files.createSymbolicLink(dir.resolve("s"), Paths.get(socketFile));
                try {
                    channel.connect(UnixDomainSocketAddress.of(link));
                } finally {
                    Files.delete(link);
                    Files.delete(dir);
                }
            }
            // The handle is a counter from 1 that only keys sChannels, not an OS file descriptor
            // as JUDS' native open returns.
            int handle = sNextHandle.getAndIncrement();
            sChannels.put(handle, channel);
            return handle;
        } catch (IOException | UnsupportedOperationException e) {
            return -1;
        }
    }

    private SocketChannel channel() throws IOException {
        SocketChannel channel = sChannels.get(nativeSocketFileHandle);
        if (channel == null) {
            throw new IOException("Unix domain socket is closed");
        }
        return channel;
    }

    public InputStream getInputStream() {
        return in;
    }

    public OutputStream getOutputStream() {
        return out;
    }

    public void close() {
        SocketChannel channel = sChannels.remove(nativeSocketFileHandle);
        if (channel != null) {
            try {
                channel.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    protected class UnixDomainSocketInputStream extends InputStream {
        @Override
        public int read() throws IOException {
            byte[] one = new byte[1];
            return read(one, 0, 1) == -1 ? -1 : one[0] & 0xff;
        }

        @Override
        public int read(byte[] b, int off, int len) throws IOException {
            if (len == 0) {
                return 0;
            }
            return channel().read(ByteBuffer.wrap(b, off, len));
        }
    }

    protected class UnixDomainSocketOutputStream extends OutputStream {
        @Override
        public void write(int b) throws IOException {
            write(new byte[] {(byte) b}, 0, 1);
        }

        @Override
        public void write(byte[] b, int off, int len) throws IOException {
            ByteBuffer buffer = ByteBuffer.wrap(b, off, len);
            while (buffer.hasRemaining()) {
                channel().write(buffer);
            }
        }
    }
}
