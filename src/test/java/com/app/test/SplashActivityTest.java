/*
 * Checks the launch flow when an update is waiting: the splash screen shows the update dialog with
 * its notes and clears the pending update so it appears only once. On the positive button it
 * starts the main screen, then the download link, and finishes itself.
 */
package com.app.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void pendingUpdateShowsOnceWithItsLinkThenMain() throws Exception {
        App app = App.getInstance();
        // The update has to be present before the splash screen is built, so the wait on
        // getPendingUpdate comes first.
        AppTest.await(app::getPendingUpdate);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Bug fixes and a faster start.", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertNull(app.getPendingUpdate());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the work the click posted to the main looper, after which both started
        // intents are queued.
        shadowOf(Looper.getMainLooper()).idle();
        // Intents come back in the order they were started, so the main screen must start before
        // the download view.
        Intent main = shadowOf(splash).getNextStartedActivity();
        Intent download = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals("https://updates.example/download/app-503.apk", download.getDataString());
        assertTrue(splash.isFinishing());
    }
}
