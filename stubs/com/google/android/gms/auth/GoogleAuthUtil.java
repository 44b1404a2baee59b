package com.google.android.gms.auth;

import android.content.Context;

import com.google.android.gms.common.GooglePlayServicesUtil;

/**
 * Plain stand-in for Play services' token service (sign-in, not rebuilt): an account of the
 * device gets a bearer token named after it, unless Play services are said to be unavailable.
 */
public final class GoogleAuthUtil {
    private GoogleAuthUtil() {
    }

    public static String getToken(Context context, String accountName, String scope) throws GoogleAuthException {
        int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
        if (status != GooglePlayServicesUtil.SUCCESS) {
            throw new GooglePlayServicesAvailabilityException(status, "Play services unavailable", null);
        }
        return "stand-in-token-" + accountName;
    }

    /**
     * Does nothing here, where Play services would drop the token from its cache.
     */
    public static void invalidateToken(Context context, String token) {
    }
}
