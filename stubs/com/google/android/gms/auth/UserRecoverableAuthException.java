package com.google.android.gms.auth;

import android.content.Intent;

/**
 * Stand-in for Play services' sign-in error that the user can mend through an intent (the
 * sign-in service is not rebuilt), as GoogleAccountCredential catches it.
 */
public class UserRecoverableAuthException extends GoogleAuthException {
    private final Intent mIntent;

    public UserRecoverableAuthException(String message, Intent intent) {
        super(message);
        mIntent = intent;
    }

    public Intent getIntent() {
        return mIntent == null ? null : new Intent(mIntent);
    }
}
