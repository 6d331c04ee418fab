/*
 * Drives the login activity under Robolectric: each test builds it, waits for its server spinner
 * to fill, picks a server, types credentials and clicks login, then checks the started activity,
 * the toast or the saved preferences. Results arrive asynchronously, so every check goes through
 * await, which polls a condition while idling the main looper. State passes between screens
 * through the user_prefs shared preferences and App's pending update. A saved login makes the
 * screen sign in without filling the spinner, so the 401 test clears the preferences before
 * opening the screen again.
 */
package com.cyrarix.step;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;

import com.app.test.App;
import com.app.test.MainActivity;
import com.app.test.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class ArgTest {

    /**
     * Polls up to 200 times, 50 ms apart, so a condition gets about ten seconds. Each pass idles
     * the main looper so callbacks posted to it run between checks, and the final assert fails the
     * test if the condition is still false at the limit.
     */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    static SharedPreferences prefs() {
        // Same file name and mode the login code is expected to use, so tests can read what it
        // wrote and preset a saved login.
        return RuntimeEnvironment.getApplication().getSharedPreferences("user_prefs", Context.MODE_PRIVATE);
    }

    static Spinner spinner(Activity activity) {
        // Looked up by tag on the decor view, which searches the whole window's view tree.
        return activity.getWindow().getDecorView().findViewWithTag("ARG_DYNAMIC_SPINNER");
    }

    /** Opens the login screen, waits for the panel's list and picks the server named. */
    static ArgLoaderActivity loginScreen(String server) throws InterruptedException {
        ArgLoaderActivity activity = Robolectric.buildActivity(ArgLoaderActivity.class).setup().get();
        Spinner spinner = spinner(activity);
        // More than one item means the list has loaded past its first entry, which the panel test
        // shows is the Select Service heading.
        await(() -> spinner.getCount() > 1);
        // A null or unmatched server leaves the selection on position 0, the heading; if a name
        // occurred twice the later position wins.
        for (int i = 0; server != null && i < spinner.getCount(); i++) {
            if (server.equals(spinner.getItemAtPosition(i))) spinner.setSelection(i);
        }
        // Idles again so anything the selection posts has run before the caller signs in.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    static void signIn(Activity activity, String user, String password) {
        ((EditText) activity.findViewById(R.id.amdi7minus_username)).setText(user);
        ((EditText) activity.findViewById(R.id.amdi7minus_password)).setText(password);
        activity.findViewById(R.id.amdi7minus_login).performClick();
    }

    static Intent awaitStarted(Activity activity) throws InterruptedException {
        // peek leaves the intent queued so the poll can repeat; getNext then takes it off the
        // queue.
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    static void awaitToast(String text) throws InterruptedException {
        // Only the latest toast is compared, so a matching toast followed by any other one does
        // not satisfy the wait.
        await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void panelFillsSpinnerWithServersThatHaveAnAddress() throws Exception {
        Spinner spinner = spinner(loginScreen(null));
        List<Object> names = new ArrayList<>();
        for (int i = 0; i < spinner.getCount(); i++) names.add(spinner.getItemAtPosition(i));
        assertEquals(Arrays.asList("Select Service", "Alpha TV", "Beta TV"), names);
        // The chosen key must be one of these two values and also the one saved under
        // premiumize_key.
        assertTrue(Arrays.asList("pm7f3a9c2e41d8b605", "pmad0d51b2eca69887").contains(arg.premiumizeKey));
        assertEquals(arg.premiumizeKey, prefs().getString("premiumize_key", null));
    }

    @Test
    public void listedUserSignsInSavesLoginAndOpensSplashThenMain() throws Exception {
        ArgLoaderActivity activity = loginScreen("Alpha TV");
        signIn(activity, "alice", "wonderland");
        Intent splash = awaitStarted(activity);
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        assertEquals("https://alpha.iptv.example", prefs().getString("dns", null));
        assertEquals("alice", prefs().getString("username", null));
        assertEquals("wonderland", prefs().getString("password", null));

        App app = App.getInstance();
        // The test waits until the app holds a pending update and clears it before building the
        // splash; in that state the splash is expected to start MainActivity and finish.
        await(() -> app.getPendingUpdate() != null);
        app.clearPendingUpdate();
        // Built from the captured intent so the splash receives whatever the login screen put in
        // it.
        SplashActivity shown = Robolectric.buildActivity(SplashActivity.class, splash).setup().get();
        assertEquals(MainActivity.class.getName(), awaitStarted(shown).getComponent().getClassName());
        assertTrue(shown.isFinishing());
    }

    @Test
    public void wrongPasswordShowsInvalidLogin() throws Exception {
        ArgLoaderActivity activity = loginScreen("Alpha TV");
        signIn(activity, "alice", "wrong");
        awaitToast("❌ Invalid login!");
        // A failed login must start nothing and save no credentials.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNull(prefs().getString("username", null));
    }

    @Test
    public void missingServerOrFieldShowsItsMessage() throws Exception {
        ArgLoaderActivity activity = loginScreen(null);
        signIn(activity, "alice", "wonderland");
        awaitToast("Please select a server.");
        // A fresh activity for the second case, where an empty password alone must trigger the
        // field message.
        activity = loginScreen("Alpha TV");
        signIn(activity, "alice", "");
        awaitToast("Please enter username and password.");
    }

    @Test
    public void savedLoginSignsInByItselfAtStart() throws Exception {
        // commit writes synchronously, so the saved login is in place before the activity is
        // created.
        prefs().edit().putString("dns", "https://alpha.iptv.example").putString("username", "bob")
                .putString("password", "builder").commit();
        ArgLoaderActivity activity = Robolectric.buildActivity(ArgLoaderActivity.class).setup().get();
        assertEquals("com.app.test.SplashActivity", awaitStarted(activity).getComponent().getClassName());
        // A null adapter shows the server list was never filled once a saved login exists.
        assertNull(spinner(activity).getAdapter());
    }

    @Test
    public void serverAnswering401SignsInThroughPanelLocalLogin() throws Exception {
        ArgLoaderActivity activity = loginScreen("Beta TV");
        signIn(activity, "carol", "panel-pass");
        assertEquals("com.app.test.SplashActivity", awaitStarted(activity).getComponent().getClassName());
        assertEquals("https://beta.iptv.example", prefs().getString("dns", null));

        // The login above saved credentials, and a saved login skips filling the spinner, so
        // loginScreen would time out unless the preferences are cleared.
        prefs().edit().clear().commit();
        activity = loginScreen("Beta TV");
        signIn(activity, "carol", "wrong");
        awaitToast("Login error: HTTP 401");
    }
}
