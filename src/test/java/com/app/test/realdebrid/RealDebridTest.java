/*
 * Robolectric tests sign in to Real-Debrid by device code, both from the drawer screen and
 * directly through RealDebridManager, then check token refresh, the account view, sign-out,
 * cancelling, torrent unrestricting and an unknown device code. approve plays the part of the
 * user's browser by posting the shown user code to the device page, so that the next poll returns
 * a token. The manager's callbacks run off the main thread and store their outcome in an
 * AtomicReference, and await turns the main looper until that value appears. Tests that call
 * signIn first expect its stored sign-in to be seen by a newly opened screen and by a second
 * manager from another package.
 */
package com.app.test.realdebrid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.app.test.MainActivity;
import com.app.test.R;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;

@RunWith(RobolectricTestRunner.class)
public class RealDebridTest {
    /**
     * Static so that a test can drive the lifecycle of the activity that open() built; each call
     * to open() replaces it.
     */
    private static ActivityController<MainActivity> screen;

    /** Runs the main looper, its clock moved on by stepMs each round, until value gives non-null. */
    private static <T> T await(long stepMs, Supplier<T> value) throws InterruptedException {
        // Gives up after 100 rounds, about 5 s of real sleep, and returns whatever value gives
        // then, possibly null; callers wrap the result in an assertion so a timeout fails there.
        // With stepMs 0 the looper clock stays put and only due tasks run; larger steps let
        // delayed posts, such as the next poll, fall due.
        for (int i = 0; i < 100 && value.get() == null; i++) {
            // The real sleep gives background threads time to finish, and idleFor then runs what
            // they posted to the main thread.
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(stepMs));
        }
        return value.get();
    }

    /** Approves the user code on the verification page, as the user does in a browser. */
    private static void approve(CharSequence userCode) throws Exception {
        HttpURLConnection page = (HttpURLConnection) new URL("https://api.real-debrid.com/device").openConnection();
        // Turning on output makes HttpURLConnection send a POST with the form body written below.
        page.setDoOutput(true);
        page.getOutputStream().write(("code=" + userCode + "&username=rdviewer&password=sesame-42").getBytes());
        // Reading the response code is what sends the request; the test requires the page to
        // accept the approval.
        assertEquals(200, page.getResponseCode());
    }

    private static String text(View root, int id) {
        // The id must name a TextView or a subclass; Button qualifies, so button labels can be
        // read this way too.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Opens the Real-Debrid screen from the main screen's drawer. */
    private static View open() {
        screen = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = screen.get();
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_real_debrid, 0);
        // Runs the fragment transaction queued by the drawer action, so the title and the section
        // views exist before they are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Real-Debrid", activity.getSupportActionBar().getTitle().toString());
        // The window's root view lets later findViewById calls reach any view on the screen.
        return activity.findViewById(R.id.account_info_section).getRootView();
    }

    private static View startSignIn() throws Exception {
        View root = open();
        root.findViewById(R.id.btn_login).performClick();
        // Step 0: only waits until the device-code reply has put a user code on screen.
        assertNotNull(await(0, () -> text(root, R.id.tv_user_code).isEmpty() ? null : root));
        Thread.sleep(1000); // the first poll comes back pending
        // After a second of real time, idle delivers the first poll's pending answer, which must
        // show the pending section.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, root.findViewById(R.id.auth_pending_section).getVisibility());
        return root;
    }

    /** Signs in through the manager alone: device code, approval, one poll. */
    public static RealDebridManager signIn() throws Exception {
        RealDebridManager manager = new RealDebridManager(RuntimeEnvironment.getApplication());
        AtomicReference<RealDebridAuthResponse> auth = new AtomicReference<>();
        // onError does nothing, so a failed start leaves auth null, await returns null and
        // getUserCode throws NullPointerException.
        manager.startDeviceAuth(new RealDebridManager.AuthCallback() {
            @Override public void onSuccess(RealDebridAuthResponse response) { auth.set(response); }
            @Override public void onError(String error) { }
        });
        // Approval comes before the single poll below, so that poll should succeed instead of
        // reporting pending.
        approve(await(0, auth::get).getUserCode());
        AtomicReference<String> result = new AtomicReference<>();
        manager.pollDeviceCredentials(auth.get().getDeviceCode(), tokenCallback(result));
        assertEquals("signed in", await(0, result::get));
        return manager;
    }

    /**
     * Maps each outcome to one string, "signed in", "pending" or the error text itself, so await
     * can wait on any of them and a failed assertEquals shows which one arrived.
     */
    private static RealDebridManager.TokenCallback tokenCallback(AtomicReference<String> result) {
        return new RealDebridManager.TokenCallback() {
            @Override public void onSuccess(RealDebridTokenResponse token) { result.set("signed in"); }
            @Override public void onError(String error) { result.set(error); }
            @Override public void onPending() { result.set("pending"); }
        };
    }

    @Test
    public void signInWaitsWhilePendingThenShowsAccount() throws Exception {
        View root = startSignIn();
        // The sign-in is pending at this point; approving now means a later poll must succeed.
        approve(text(root, R.id.tv_user_code));
        // One-second steps move the looper clock so the delayed next poll falls due; the wait ends
        // when the account's username is filled in.
        assertNotNull(await(1000, () -> text(root, R.id.tv_username).isEmpty() ? null : root));
        assertEquals(View.VISIBLE, root.findViewById(R.id.account_info_section).getVisibility());
        assertEquals("rdviewer", text(root, R.id.tv_username));
        assertEquals("premium (Premium)", text(root, R.id.tv_account_type));
        assertEquals("1250", text(root, R.id.tv_points));
        assertEquals("Jan 15, 2036", text(root, R.id.tv_expiration));
    }

    @Test
    public void comingBackFromBrowserKeepsUserCodeWhilePending() throws Exception {
        View root = startSignIn();
        root.findViewById(R.id.btn_open_browser).performClick();
        // Pauses, stops and resumes the same activity, as happens on coming back from the browser;
        // the pending state with its code must survive this.
        screen.pause().stop().restart().start().resume();
        assertEquals(View.VISIBLE, root.findViewById(R.id.auth_pending_section).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.login_section).getVisibility());
    }

    @Test
    public void tokenRefreshesAfterDeviceSignInAndAgain() throws Exception {
        RealDebridManager manager = signIn();
        // Two refreshes in a row check that a refresh still works after an earlier refresh, not
        // only straight after sign-in.
        for (int i = 0; i < 2; i++) {
            AtomicReference<String> result = new AtomicReference<>();
            manager.refreshAccessToken(tokenCallback(result));
            assertEquals("signed in", await(0, result::get));
        }
    }

    @Test
    public void managersPackageTokenRefreshesTwice() throws Exception {
        // The sign-in stored by signIn is the only one this second manager, whose success callback
        // takes no token, can refresh from.
        signIn();
        com.app.test.managers.RealDebridManager manager =
                new com.app.test.managers.RealDebridManager(RuntimeEnvironment.getApplication());
        for (int i = 0; i < 2; i++) {
            AtomicReference<String> result = new AtomicReference<>();
            manager.refreshAccessToken(new com.app.test.managers.RealDebridManager.TokenCallback() {
                @Override public void onSuccess() { result.set("refreshed"); }
                @Override public void onPending() { result.set("pending"); }
                @Override public void onError(String error) { result.set(error); }
            });
            assertEquals("refreshed", await(0, result::get));
        }
    }

    @Test
    public void accountRefreshesAndSignsOut() throws Exception {
        RealDebridManager manager = signIn();
        // The screen is opened after sign-in, so it has to show the stored account without a new
        // sign-in.
        View root = open();
        assertEquals("rdviewer", await(0, () -> text(root, R.id.tv_username).isEmpty() ? null : text(root, R.id.tv_username)));

        ((TextView) root.findViewById(R.id.tv_points)).setText("");
        root.findViewById(R.id.btn_refresh_account).performClick();
        // The label changes at once on click and must return to its normal text once the refresh
        // is done.
        assertEquals("Loading...", text(root, R.id.btn_refresh_account));
        assertEquals("1250", await(0, () -> text(root, R.id.tv_points).isEmpty() ? null : text(root, R.id.tv_points)));
        assertEquals("Refresh Account Info", text(root, R.id.btn_refresh_account));

        // Logging out is expected to take effect at once: no looper turn comes before these
        // checks.
        root.findViewById(R.id.btn_logout).performClick();
        assertEquals(View.VISIBLE, root.findViewById(R.id.login_section).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.account_info_section).getVisibility());
        assertFalse(manager.isLoggedIn());
    }

    @Test
    public void cancelledSignInStopsPolling() throws Exception {
        View root = startSignIn();
        // Cancelling must bring back the login section straight away.
        root.findViewById(R.id.btn_cancel_auth).performClick();
        assertEquals(View.VISIBLE, root.findViewById(R.id.login_section).getVisibility());

        approve(text(root, R.id.tv_user_code));
        // The supplier never gives a value, so all 100 rounds run: about 5 s of real time and 100
        // s of looper time in which a poll that was not stopped would fall due and sign in.
        await(1000, () -> null);
        assertEquals(View.VISIBLE, root.findViewById(R.id.login_section).getVisibility());
        // A new manager reads the stored state, so it shows whether a late poll saved a token
        // despite the cancel.
        assertFalse(new RealDebridManager(RuntimeEnvironment.getApplication()).isLoggedIn());
    }

    @Test
    public void unrestrictTorrentGivesDirectLinkOnlyOnceCached() throws Exception {
        RealDebridManager manager = signIn();
        AtomicReference<String> result = new AtomicReference<>();
        RealDebridManager.UnrestrictCallback callback = new RealDebridManager.UnrestrictCallback() {
            @Override public void onSuccess(String url) { result.set(url); }
            @Override public void onError(String error) { result.set("error: " + error); }
        };
        // This hash is expected to be cached, so unrestricting gives a direct link; 500 ms steps
        // let any delayed steps inside the manager fall due.
        manager.unrestrictTorrent("08ADA5A7A6183AAE1E09D831DF6748D566095A10", 0, callback);
        String url = await(500, result::get);
        // Passing url as the message shows the actual link on failure; \w+ accepts any path token.
        assertTrue(url, url.matches("https://download\\.real-debrid\\.example/d/\\w+/Sintel\\.2010\\.1080p\\.mkv"));

        // Cleared so that await waits for the second reply instead of returning the first link at
        // once.
        result.set(null);
        manager.unrestrictTorrent("dd8255ecdc7ca55fb0bbf81323d87062db1f6d1c", 0, callback);
        // A torrent that is still downloading must end in this error rather than a link.
        assertEquals("error: No download links available yet. Status: downloading", await(500, result::get));
    }

    @Test
    public void unknownDeviceCodeEndsInError() throws Exception {
        AtomicReference<String> result = new AtomicReference<>();
        // An unknown device code must end in an error carrying the HTTP status the poll got back.
        new RealDebridManager(RuntimeEnvironment.getApplication()).pollDeviceCredentials("no-such-code", tokenCallback(result));
        assertEquals("Failed to get credentials: 400", await(0, result::get));
    }
}
