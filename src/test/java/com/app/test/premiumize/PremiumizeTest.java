/*
 * Exercises the Premiumize account screen and PremiumizeManager against fixed server replies. It
 * covers signing in, a refused key, signing out, turning torrent hashes into stream links, a
 * refresh with the server unreachable, and a key handed over through arg.premiumizeKey.
 * ShadowRetrofitPlatform delivers replies on the main looper, so every wait idles it. The static
 * key is cleared before each test so that no test inherits another's.
 */
package com.app.test.premiumize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.app.test.MainActivity;
import com.app.test.R;
import com.cyrarix.step.ArgLoaderActivity;
import com.cyrarix.step.arg;
import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

@RunWith(RobolectricTestRunner.class)
public class PremiumizeTest {
    /**
     * Two keys the fixed replies recognise: KEY signs in with a status carrying the premium
     * suffix, and LAPSED_KEY with a status that lacks it.
     */
    private static final String KEY = "pm7f3a9c2e41d8b605";
    private static final String LAPSED_KEY = "pm0b44e1a9c7f2d318";

    /** The panel's key is static and would outlive a test that fetched it. */
    @Before
    public void noPanelKey() {
        arg.premiumizeKey = null;
    }

    /** Runs the main looper until value gives non-null. */
    private static <T> T await(Supplier<T> value) throws InterruptedException {
        // Makes up to 100 polls with a 50 ms sleep and a full idle between them, about five
        // seconds in all, then returns the value even if it is still null.
        for (int i = 0; i < 100 && value.get() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return value.get();
    }

    /** The view's text once it is not empty, else null. */
    private static String shown(View root, int id) {
        String text = ((TextView) root.findViewById(id)).getText().toString();
        return text.isEmpty() ? null : text;
    }

    /** Opens the Premiumize screen from the main screen's drawer. */
    private static View open() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_premiumize, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Premiumize", activity.getSupportActionBar().getTitle().toString());
        // Returns the root of the whole window, reached through the account section, so both the
        // login and the account views can be looked up from it.
        return activity.findViewById(R.id.account_info_section).getRootView();
    }

    /** Opens the Premiumize screen, types the key and taps the button. */
    private static View signIn(String key) {
        View root = open();
        ((TextView) root.findViewById(R.id.et_api_key)).setText(key);
        root.findViewById(R.id.btn_login).performClick();
        return root;
    }

    @Test
    public void signInWithKeyShowsAccount() throws Exception {
        View root = signIn(KEY);
        // The customer id filling in marks the sign-in reply as handled; the other fields are then
        // read without waiting.
        assertEquals("1048576", await(() -> shown(root, R.id.tv_customer_id)));
        assertEquals(View.GONE, root.findViewById(R.id.login_section).getVisibility());
        assertEquals("success (Premium)", shown(root, R.id.tv_account_status));
        assertEquals("Jan 15, 2036", shown(root, R.id.tv_premium_until));
        assertEquals("1.5 GB", shown(root, R.id.tv_traffic_used));
        assertEquals("512 MB", shown(root, R.id.tv_space_used));
    }

    @Test
    public void wrongKeyIsRefusedWithServersMessage() throws Exception {
        View root = signIn("pm-no-such-key");
        // The button being enabled again marks the request as finished, and only then is the
        // latest toast taken as the answer.
        String toast = await(() -> root.findViewById(R.id.btn_login).isEnabled() ? ShadowToast.getTextOfLatestToast() : null);
        assertEquals("Failed to validate API key: Not logged in: unknown API key.", toast);
        assertEquals(View.VISIBLE, root.findViewById(R.id.login_section).getVisibility());
        // A fresh manager still reports logged out, so the refused key left no sign-in behind.
        assertFalse(new PremiumizeManager(RuntimeEnvironment.getApplication()).isLoggedIn());
    }

    @Test
    public void signOutReturnsToLogin() throws Exception {
        View root = signIn(LAPSED_KEY);
        assertEquals("success", await(() -> shown(root, R.id.tv_account_status)));
        root.findViewById(R.id.btn_logout).performClick();
        assertEquals(View.VISIBLE, root.findViewById(R.id.login_section).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.account_info_section).getVisibility());
        assertFalse(new PremiumizeManager(RuntimeEnvironment.getApplication()).isLoggedIn());
    }

    private static String unrestrict(PremiumizeManager manager, String infoHash, Integer fileIdx) throws Exception {
        // Success and error both land in one reference, with errors prefixed by "error: ". Either
        // outcome therefore ends the wait, and the test compares a single string.
        AtomicReference<String> result = new AtomicReference<>();
        manager.unrestrictTorrent(infoHash, fileIdx, new PremiumizeManager.UnrestrictCallback() {
            @Override public void onSuccess(String streamLink) { result.set(streamLink); }
            @Override public void onError(String error) { result.set("error: " + error); }
        });
        return await(result::get);
    }

    @Test
    public void unrestrictTorrentGivesPlayableLink() throws Exception {
        PremiumizeManager manager = new PremiumizeManager(RuntimeEnvironment.getApplication());
        AtomicReference<PremiumizeUserInfo> account = new AtomicReference<>();
        manager.validateApiKey(KEY, new PremiumizeManager.ApiKeyCallback() {
            @Override public void onSuccess(PremiumizeUserInfo userInfo) { account.set(userInfo); }
            @Override public void onError(String error) { }
        });
        // Validation runs first on this manager, and the unrestrict calls below use the same
        // manager.
        assertEquals("1048576", await(account::get).getCustomerId());

        // With no file index, one file's link comes back. The \w+ part of each pattern is matched
        // loosely, so only the host and the file name are fixed.
        String single = unrestrict(manager, "c9e15763f722f23e98a29decdfae341b98d53056", null);
        assertTrue(single, single.matches("https://dl\\.premiumize\\.example/\\w+/Cosmos\\.Laundromat\\.2015\\.720p\\.mp4"));
        // The same hash is accepted in upper and lower case, and file indexes 0 and 1 pick
        // different files of it: one from the stream host, one from the download host.
        String streamed = unrestrict(manager, "08ADA5A7A6183AAE1E09D831DF6748D566095A10", 0);
        assertTrue(streamed, streamed.matches("https://stream\\.premiumize\\.example/\\w+/Sintel\\.2010\\.1080p\\.mp4"));
        String second = unrestrict(manager, "08ada5a7a6183aae1e09d831df6748d566095a10", 1);
        assertTrue(second, second.matches("https://dl\\.premiumize\\.example/\\w+/Sintel\\.2010\\.Making\\.Of\\.mp4"));
        // A transfer that is still queued has no file or folder id, and the error reports its
        // status.
        assertEquals("error: Transfer has no file_id or folder_id. Status: queued",
                unrestrict(manager, "dd8255ecdc7ca55fb0bbf81323d87062db1f6d1c", 0));
    }

    @Test
    public void refreshWithServerUnreachableKeepsKey() throws Exception {
        arg.premiumizeKey = KEY;
        // The private static apiService is swapped for a Retrofit service aimed at a local port
        // where no server is expected, so the call fails to connect.
        Field service = PremiumizeApiClient.class.getDeclaredField("apiService");
        service.setAccessible(true);
        service.set(null, new Retrofit.Builder().baseUrl("https://127.0.0.1:1/api/")
                .addConverterFactory(GsonConverterFactory.create()).build().create(PremiumizeApiService.class));
        try {
            PremiumizeManager manager = new PremiumizeManager(RuntimeEnvironment.getApplication());
            AtomicReference<String> result = new AtomicReference<>();
            manager.refreshAccessToken(new PremiumizeManager.TokenCallback() {
                @Override public void onPending() { }
                @Override public void onSuccess(PremiumizeTokenResponse token) { result.set("refreshed"); }
                @Override public void onError(String error) { result.set("error: " + error); }
            });
            // The failure must reach onError and still leave the manager logged in, because the
            // key was set beforehand.
            assertTrue(await(result::get).startsWith("error: "));
            assertTrue(manager.isLoggedIn());
        } finally {
            // Clearing the field in finally keeps the unreachable service from carrying into later
            // tests.
            service.set(null, null);
        }
    }

    @Test
    public void keyThePanelHandsOverSignsManagerIn() throws Exception {
        // Setting up ArgLoaderActivity fills arg.premiumizeKey; the test waits for the key before
        // opening the screen, which then starts out signed in.
        Robolectric.buildActivity(ArgLoaderActivity.class).setup();
        String key = await(() -> arg.premiumizeKey);
        View root = open();
        assertEquals(View.GONE, root.findViewById(R.id.login_section).getVisibility());
        // The handed-over key can be either known key, so the expected customer id follows from
        // which one arrived.
        assertEquals(key.equals(KEY) ? "1048576" : "2097152", await(() -> shown(root, R.id.tv_customer_id)));
    }
}
