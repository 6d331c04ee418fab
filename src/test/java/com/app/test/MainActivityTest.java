/*
 * Checks MainActivity's drawer navigation, the settings screen writing the values that
 * SettingsFragment's static getters read back, the player chooser listing the internal player plus
 * one external app, and FCMService posting a notification only for a message that carries one.
 * Each test builds its components through Robolectric and idles the main looper after UI actions,
 * so posted work completes before the assertions.
 */
package com.app.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.app.test.utils.FCMService;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Fires the drawer item as if it were tapped, then idles so the fragment replacement is done
     * before the caller looks up views.
     */
    private static MainActivity openOn(int navItem) {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        NavigationView nav = activity.findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(navItem, 0);
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void opensOnHomeAndDrawerSwitchesToSlideshow() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("This is home fragment", ((TextView) activity.findViewById(R.id.text_home)).getText().toString());

        NavigationView nav = activity.findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(R.id.nav_slideshow, 0);
        shadowOf(Looper.getMainLooper()).idle();
        // Once the slideshow fragment replaces home, the home text view is no longer in the
        // hierarchy.
        assertNull(activity.findViewById(R.id.text_home));
        assertEquals("This is slideshow fragment", ((TextView) activity.findViewById(R.id.text_slideshow)).getText().toString());
        assertEquals("Slideshow", activity.getSupportActionBar().getTitle().toString());
    }

    @Test
    public void settingsScreenChangesWhatGettersReturn() {
        MainActivity activity = openOn(R.id.nav_settings);
        // The defaults are read before any control is touched: ask every time, and adult content
        // hidden.
        assertEquals("always_ask", SettingsFragment.getDefaultPlayer(activity));
        assertFalse(SettingsFragment.shouldShowAdultInLists(activity));

        ((Spinner) activity.findViewById(R.id.spinner_default_player)).setSelection(1);
        // Each switch starts off and is toggled on by one click.
        activity.findViewById(R.id.switch_show_adult).performClick();
        activity.findViewById(R.id.switch_auto_save).performClick();
        ((SeekBar) activity.findViewById(R.id.seek_control_opacity)).setProgress(40);
        ((Spinner) activity.findViewById(R.id.spinner_aspect_ratio)).setSelection(1);
        // Spinner selection callbacks are posted, so the values are only saved after this idle.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("internal", SettingsFragment.getDefaultPlayer(activity));
        assertTrue(SettingsFragment.shouldShowAdultInLists(activity));
        assertTrue(SettingsFragment.getEmulatorAutoSave(activity));
        assertEquals(40, SettingsFragment.getControlOpacity(activity));
        assertEquals(1, SettingsFragment.getEmulatorAspectRatio(activity));
    }

    @Test
    public void playerDialogHandsBackInternalOrExternalPlayer() throws Exception {
        MainActivity activity = openOn(R.id.nav_home);
        ComponentName player = new ComponentName("org.videolan.vlc", "org.videolan.vlc.Player");
        // Registers a fake external app that handles https video views, so the dialog finds
        // exactly one external player alongside the internal one, giving the count of 2.
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(player);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addDataScheme("https");
        filter.addDataType("video/*");
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(player, filter);

        List<PlayerSelectionDialog.PlayerOption> chosen = new ArrayList<>();
        // A fresh dialog is shown for each pass. Clicking position 0 and then 1 gives one internal
        // choice and one external choice, in that order.
        for (int position = 0; position < 2; position++) {
            PlayerSelectionDialog dialog = PlayerSelectionDialog.newInstance();
            dialog.setPlayerSelectionListener(chosen::add);
            dialog.show(activity.getSupportFragmentManager(), "player_selection");
            shadowOf(Looper.getMainLooper()).idle();
            AlertDialog alert = (AlertDialog) dialog.getDialog();
            assertEquals(2, alert.getListView().getCount());
            alert.getListView().performItemClick(null, position, position);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(chosen.get(0).isInternalPlayer);
        assertFalse(chosen.get(1).isInternalPlayer);
        assertEquals("org.videolan.vlc", chosen.get(1).packageName);
    }

    @Test
    public void pushMessageWithNotificationPostsOneOpeningMainActivity() {
        FCMService service = Robolectric.buildService(FCMService.class).create().get();
        NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        Bundle data = new Bundle();
        data.putString("news", "1");
        // A data-only message posts no notification.
        service.onMessageReceived(new RemoteMessage(data));
        assertEquals(0, shadowOf(manager).size());

        // The same bundle gets notification fields added, so the second message does post one. Its
        // tap intent targets MainActivity.
        data.putString("gcm.n.e", "1");
        data.putString("gcm.n.body", "New episodes are out");
        service.onMessageReceived(new RemoteMessage(data));
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("New episodes are out", shadowOf(notification).getContentText().toString());
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), opens.getComponent().getClassName());
    }
}
