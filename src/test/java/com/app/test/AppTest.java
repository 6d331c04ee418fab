/*
 * Robolectric tests for App start-up: with the served version above the installed one it leaves a
 * pending update, and once the installed versionCode reaches the served one a second onCreate
 * gives a changelog instead and stores that version as last seen.
 */
package com.app.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.appcompat.app.AppCompatDelegate;


import com.app.test.models.VersionInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.Supplier;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    /**
     * Polls every 50 ms, at most 200 times (about 10 s), until the supplier gives non-null, then
     * returns its latest value, which may still be null.
     */
    static <T> T await(Supplier<T> value) throws InterruptedException {
        for (int i = 0; i < 200 && value.get() == null; i++) {
            Thread.sleep(50);
        }
        return value.get();
    }

    @Test
    public void startLeavesPendingUpdateFromServer() throws Exception {
        App app = App.getInstance();
        VersionInfo update = await(app::getPendingUpdate);
        assertNotNull(update);
        assertEquals("https://updates.example/download/app-503.apk", update.getUpdateURL());
        assertNull(app.getPendingChangelog());
        // The first start also leaves dark mode on and default_player set to always_ask.
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        assertEquals("always_ask", app.getSharedPreferences("app_settings", Context.MODE_PRIVATE)
                .getString("default_player", null));
    }

    @Test
    public void serverVersionNotAboveAppsGivesChangelogOnce() throws Exception {
        App app = (App) RuntimeEnvironment.getApplication();
        await(app::getPendingUpdate);
        app.clearPendingUpdate();
        // Setting the installed versionCode to 503, the same as the served app-503 build, means
        // the server is no longer newer, so the rerun onCreate must give the changelog and no
        // update.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 503;

        app.onCreate();
        VersionInfo changelog = await(app::getPendingChangelog);
        assertNotNull(changelog);
        assertNull(app.getPendingUpdate());
        SharedPreferences prefs = app.getSharedPreferences("app_settings", Context.MODE_PRIVATE);
        assertEquals(503, prefs.getInt("last_seen_version", 0));
    }
}
