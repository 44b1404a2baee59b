package com.dropbox.client2.exception;

/**
 * Part of the Dropbox SDK v1 replacement (see DropboxAPI): any failed request.
 */
public class DropboxException extends Exception {
    private static final long serialVersionUID = 1L;

    public DropboxException(String message) {
        super(message);
    }
}
