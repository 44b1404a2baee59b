/*
 * Base activity for the app's screens. Before the framework builds anything, it sets the
 * resources' locale from the language saved in SpConfig. Unless a subclass opts in, it drops the
 * saved state so fragments are not restored. It also shows dialog fragments on the UI thread and
 * creates the busy indicator lazily on the first call.
 */
package com.galrevik.filemanager.ui.activities;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.ActionBarActivity;

import com.galrevik.filemanager.common.SpConfig;
import com.galrevik.filemanager.ui.TDaisyProgressBar;

import java.util.Locale;

/**
 * Base of the app's screens: applies the language saved in SpConfig, shows dialog fragments from
 * any thread and owns the busy indicator.
 */
public class BaseActivity extends ActionBarActivity {
    private TDaisyProgressBar mDaisyBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must run before super.onCreate so that views and strings loaded during creation already
        // use the chosen locale.
        applyLanguage();
        // Screens that do not restore their state start again from their intent.
        super.onCreate(supportRestoreState() ? savedInstanceState : null);
    }

    /**
     * Whether the saved fragments are restored after a restart.
     */
    protected boolean supportRestoreState() {
        return false;
    }

    private void applyLanguage() {
        String[] parts = SpConfig.getLanguage(this).split("_");
        // The saved value is split at "_" into language and country. Example: "pt_BR" gives
        // Locale("pt", "BR") and "de" gives Locale("de").
        Locale locale = parts.length > 1 ? new Locale(parts[0], parts[1]) : new Locale(parts[0]);
        Configuration config = getResources().getConfiguration();
        // The configuration object is changed in place and pushed back with updateConfiguration,
        // which applies it to this activity's resources.
        config.locale = locale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
    }

    /**
     * May be called from a worker thread: the dialog is shown on the UI thread.
     */
    public void showDialogFragment(final DialogFragment dialog) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A finishing activity gets no dialog, since showing a fragment then can fail.
                if (!isFinishing()) {
                    // The tag is the dialog's simple class name, so dialogs of one class share a
                    // tag.
                    dialog.show(getSupportFragmentManager(), dialog.getClass().getSimpleName());
                }
            }
        });
    }

    public void showDaisyBar(boolean show) {
        if (show) {
            // Created on the first show; a hide before any show does nothing.
            if (mDaisyBar == null) {
                mDaisyBar = new TDaisyProgressBar(this);
            }
            mDaisyBar.show();
        } else if (mDaisyBar != null) {
            mDaisyBar.dismiss();
        }
    }
}
