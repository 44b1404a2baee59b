package com.dropbox.client2.exception;

/**
 * Part of the Dropbox SDK v1 replacement (see DropboxAPI): the server answered with an HTTP error
 * code (404 not found, 304 not modified, 403 forbidden).
 */
public class DropboxServerException extends DropboxException {
    private static final long serialVersionUID = 1L;
    public static final int _304_NOT_MODIFIED = 304;
    public static final int _403_FORBIDDEN = 403;
    public static final int _404_NOT_FOUND = 404;

    public int error;

    public DropboxServerException(int error, String message) {
        super(message);
        this.error = error;
    }
}
