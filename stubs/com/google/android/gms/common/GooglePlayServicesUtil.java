package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

/**
 * Stand-in for Play services' availability check (the sign-in service, not served without the
 * whole Play services). It answers SUCCESS unless a test sets another status.
 */
public final class GooglePlayServicesUtil {
    public static final int SUCCESS = 0;
    public static final int SERVICE_MISSING = 1;
    public static final int SERVICE_VERSION_UPDATE_REQUIRED = 2;
    public static final int SERVICE_DISABLED = 3;
    public static final int SERVICE_INVALID = 9;

    private static int sStatus = SUCCESS;

    private GooglePlayServicesUtil() {
    }

    /** For tests: the status that isGooglePlayServicesAvailable answers from now on. */
    public static void setStatus(int status) {
        sStatus = status;
    }

    public static int isGooglePlayServicesAvailable(Context context) {
        return sStatus;
    }

    public static boolean isUserRecoverableError(int status) {
        return status == SERVICE_MISSING || status == SERVICE_VERSION_UPDATE_REQUIRED
                || status == SERVICE_DISABLED || status == SERVICE_INVALID;
    }

    /**
     * A plain message with an OK button that ignores requestCode, whereas Play services' dialog
     * offers to install or update the services and reports under that code.
     */
    public static Dialog getErrorDialog(int status, Activity activity, int requestCode) {
        return new AlertDialog.Builder(activity)
                .setMessage("Google Play services are not available (" + status + ")")
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
