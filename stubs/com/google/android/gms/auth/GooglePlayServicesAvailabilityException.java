package com.google.android.gms.auth;

import android.content.Intent;

/**
 * Stand-in for Play services' "services unavailable" sign-in error (the sign-in service is not
 * rebuilt), as GoogleAccountCredential catches it.
 */
public class GooglePlayServicesAvailabilityException extends UserRecoverableAuthException {
    private final int mConnectionStatusCode;

    public GooglePlayServicesAvailabilityException(int connectionStatusCode, String message, Intent intent) {
        super(message, intent);
        mConnectionStatusCode = connectionStatusCode;
    }

    public int getConnectionStatusCode() {
        return mConnectionStatusCode;
    }
}
