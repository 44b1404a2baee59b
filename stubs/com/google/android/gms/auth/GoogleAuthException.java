package com.google.android.gms.auth;

/**
 * Stand-in for Play services' sign-in error (the sign-in service is not rebuilt), as
 * GoogleAccountCredential catches it.
 */
public class GoogleAuthException extends Exception {
    public GoogleAuthException(String message) {
        super(message);
    }
}
