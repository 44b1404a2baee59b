/*
 * Opens the device's mail composer addressed to the app's contact string resource, with a preset
 * subject. It falls back to a toast when no app can send mail.
 */
package com.galrevik.filemanager.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.galrevik.filemanager.dark.R;

/**
 * Writes to the address that the About screen shows.
 */
public class TContactUs {
    public static void show(Activity activity) {
        // ACTION_SENDTO with a mailto: URI limits the choice to mail apps, and the address comes
        // from the URI rather than an extra.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + activity.getString(R.string.company_email)));
        intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.contact_subject));
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // Thrown when no installed app handles the intent, for example when the device has no
            // mail client.
            Toast.makeText(activity, R.string.apps_not_found, Toast.LENGTH_SHORT).show();
        }
    }
}
