/*
 * Shows at most one pending notice from App and then moves on to MainActivity. A pending update
 * wins over a pending changelog. Whichever notice is shown is cleared before the dialog appears,
 * so it shows only once. When neither is pending, MainActivity opens at once. Every way of closing
 * the dialog, including OK, ends in openMain through the dismiss listener.
 */
package com.app.test;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.app.test.models.VersionInfo;

/**
 * Opened after sign-in. Shows App's pending update (with a button that opens its UpdateURL) or else
 * its pending changelog, once, then opens MainActivity.
 */
public class SplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App app = App.getInstance();
        VersionInfo update = app.getPendingUpdate();
        VersionInfo info = update != null ? update : app.getPendingChangelog();
        if (info == null) {
            openMain();
            return;
        }
        // Clearing happens before show, so recreating this activity goes straight to MainActivity
        // instead of repeating the notice.
        if (update != null) app.clearPendingUpdate();
        else app.clearPendingChangelog();

        AlertDialog.Builder dialog = new AlertDialog.Builder(this)
                .setTitle(getString(update != null ? R.string.login_update_title : R.string.login_changelog_title,
                        info.getVersion()))
                .setMessage(info.getChangelog())
                .setNegativeButton(android.R.string.ok, null)
                .setOnDismissListener(d -> openMain());
        // The update button is added only when the update carries a URL. Tapping it opens the URL
        // in whatever app handles ACTION_VIEW. The tap also dismisses the dialog, which then opens
        // MainActivity.
        if (update != null && update.getUpdateURL() != null) {
            dialog.setPositiveButton(R.string.login_update, (d, which) ->
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(update.getUpdateURL()))));
        }
        dialog.show();
    }

    /**
     * finish drops the splash, so Back from MainActivity does not return here.
     */
    private void openMain() {
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}
