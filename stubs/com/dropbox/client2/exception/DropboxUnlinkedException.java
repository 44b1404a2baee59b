package com.dropbox.client2.exception;

/**
 * Part of the Dropbox SDK v1 replacement (see DropboxAPI): the session has no valid token.
 */
public class DropboxUnlinkedException extends DropboxException {
    private static final long serialVersionUID = 1L;

    public DropboxUnlinkedException() {
        super("session is not linked");
    }
}
