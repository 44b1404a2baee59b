/*
 * Opens a Unix domain socket through a native call and throws IOException if the returned handle
 * is -1. It always creates an output stream, but creates an input stream only for socket type 1.
 */
package com.google.code.juds;

import java.io.IOException;
import java.io.InputStream;

public class UnixDomainSocketClient extends UnixDomainSocket {
	public UnixDomainSocketClient(final String socketFile, final int socketType)
			throws IOException {
		this.socketFile = socketFile;
		this.socketType = socketType;
		nativeSocketFileHandle = nativeOpen(socketFile, socketType);
		if (nativeSocketFileHandle == -1) {
			throw new IOException("Unable to open Unix domain socket");
		}
		// Only stream sockets (type 1) get an input stream
		if (socketType == 1) {
			in = new UnixDomainSocketInputStream();
		}
		out = new UnixDomainSocketOutputStream();
	}

	@Override
	public InputStream getInputStream() {
		// Any other type has no input stream, so the call throws instead of returning null.
		if (socketType != 1) {
			throw new UnsupportedOperationException();
		}
		return in;
	}
}
