/*
 * Robolectric tests for LinksActivity: it searches stream sources for a movie or episode, fills a
 * log and a grid, and on a tap plays, hands off or downloads the chosen stream depending on
 * default_player, download_mode and any debrid key. The search helper builds the activity and
 * waits for the grid, tap clicks the first matching cell and returns its stream, and history reads
 * a watch-history row, so tests chain search and tap and then inspect the started intent, the
 * DownloadManager shadow or the database. Settings are written straight into the app_settings and
 * premiumize_prefs preferences before each search.
 */
package com.app.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.util.Pair;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.app.test.adapters.StreamAdapter;
import com.app.test.database.WatchlistDatabaseHelper;
import com.app.test.realdebrid.RealDebridTest;
import com.cyrarix.step.arg;
import com.sysalin.api.models.Stream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;
import java.util.function.Supplier;

@RunWith(RobolectricTestRunner.class)
public class LinksActivityTest {

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Movie extras shared by most tests; movie_id 900101 is what history later expects as
     * movie_900101.
     */
    private static Intent harborLights() {
        return new Intent(app(), LinksActivity.class).putExtra("movie_id", 900101)
                .putExtra("movie_title", "Harbor Lights").putExtra("poster_path", "/harbor.jpg")
                .putExtra("media_type", "movie").putExtra("imdb_id", "tt9001001").putExtra("movie_year", 2019);
    }

    private static void setPlayer(String player) {
        app().getSharedPreferences("app_settings", Context.MODE_PRIVATE).edit()
                .putString("default_player", player).commit();
    }

    /**
     * Unlike AppTest's version this also advances the main looper by 100 ms each round, at most
     * 600 rounds, so results posted to the main thread arrive; it returns null on timeout.
     */
    private static <T> T await(Supplier<T> value) throws InterruptedException {
        T result = value.get();
        for (int i = 0; i < 600 && result == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            result = value.get();
        }
        return result;
    }

    /** Opens the screen and waits for the grid to show the streams the sources found. */
    private static LinksActivity search(Intent intent) throws InterruptedException {
        LinksActivity activity = Robolectric.buildActivity(LinksActivity.class, intent).setup().get();
        GridView grid = activity.findViewById(R.id.streams_grid);
        // await needs a non-null value, so the grid is returned only once it is VISIBLE.
        assertNotNull(await(() -> grid.getVisibility() == View.VISIBLE ? grid : null));
        return activity;
    }

    /** Taps the first grid cell whose stream matches. */
    private static Stream tap(LinksActivity activity, Predicate<Stream> which) {
        GridView grid = activity.findViewById(R.id.streams_grid);
        StreamAdapter adapter = (StreamAdapter) grid.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (which.test(adapter.getItem(i))) {
                // Clicking a freshly built view for the cell runs its click handler, and draining
                // the looper lets any dialog or start it posts happen before returning.
                adapter.getView(i, null, grid).performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return adapter.getItem(i);
            }
        }
        // When nothing matches, the search log goes into the failure message.
        throw new AssertionError("no such stream in " + ((TextView) activity.findViewById(R.id.log_viewer)).getText());
    }

    private static WatchlistDatabaseHelper.WatchProgress history(String type) {
        WatchlistDatabaseHelper db = new WatchlistDatabaseHelper(app());
        List<WatchlistDatabaseHelper.WatchProgress> rows = db.getWatchHistory(type, 20);
        db.close();
        // Returns the first of up to 20 rows of the type, or null when there are none.
        return rows.isEmpty() ? null : rows.get(0);
    }

    @Test
    public void searchFillsLogAndGridThenAskedPlayerPlaysInternallyAndRecordsHistory() throws Exception {
        setPlayer("always_ask");
        LinksActivity activity = search(harborLights());
        String log = ((TextView) activity.findViewById(R.id.log_viewer)).getText().toString();
        assertTrue(log, log.contains("→ Checking FMovies...") && log.contains("✓ FMovies found"));
        GridView grid = activity.findViewById(R.id.streams_grid);
        // The log's total must equal the grid's count.
        assertTrue(log, log.contains("Found " + grid.getAdapter().getCount() + " total streams"));

        Stream stream = tap(activity, s -> !s.isTorrent());
        PlayerSelectionDialog dialog = (PlayerSelectionDialog) activity.getSupportFragmentManager()
                .findFragmentByTag("player_selection");
        ((AlertDialog) dialog.getDialog()).getListView().performItemClick(null, 0, 0);
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(stream.getUrl(), play.getStringExtra("stream_url"));

        // History is read after PlayerActivity is set up with the play intent, which is where the
        // movie_900101 row is expected.
        Robolectric.buildActivity(PlayerActivity.class, play).setup();
        assertEquals("movie_900101", history("movie").contentId);
        assertEquals("Harbor Lights", history("movie").title);
    }

    @Test
    public void internalSkipsDialogAndExternalPlayerGetsHeadersAndHistory() throws Exception {
        setPlayer("internal");
        LinksActivity activity = search(harborLights());
        tap(activity, s -> !s.isTorrent());
        // With default_player internal no player_selection fragment is added and PlayerActivity
        // starts directly.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("player_selection"));
        assertEquals(PlayerActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // A pixeldrain share link reaches the player as its file link.
        tap(activity, s -> "UHDMovies".equals(s.getProvider()));
        String file = shadowOf(activity).getNextStartedActivity().getStringExtra("stream_url");
        // The provider's share link must arrive rewritten to an /api/file/ link.
        assertTrue(file, file.startsWith("https://pixeldrain.example/api/file/"));

        ComponentName vlc = new ComponentName("org.videolan.vlc", "org.videolan.vlc.gui.video.VideoPlayerActivity");
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(vlc);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("https");
        filter.addDataType("video/*");
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(vlc, filter);
        setPlayer("org.videolan.vlc");
        Stream stream = tap(activity, s -> s.getHeaders() != null && s.getHeaders().containsKey("Referer"));
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("org.videolan.vlc", view.getPackage());
        assertEquals(stream.getUrl(), view.getDataString());
        // The external player gets headers as a flat array of name, value pairs, so the value
        // follows the Referer name.
        String[] headers = view.getStringArrayExtra("headers");
        int referer = Arrays.asList(headers).indexOf("Referer");
        assertEquals(stream.getHeaders().get("Referer"), headers[referer + 1]);
        // An external play records history too.
        assertEquals("movie_900101", history("movie").contentId);
    }

    @Test
    public void torrentStreamIsUnrestrictedThroughSignedInDebridThenPlayed() throws Exception {
        app().getSharedPreferences("premiumize_prefs", Context.MODE_PRIVATE).edit()
                .putString("api_key", "pm6f5d5753adbfa5d4").commit();
        setPlayer("internal");
        LinksActivity activity = search(harborLights());
        // The Premiumize stand-in holds this release (Torrentio's 1080p one) as cached.
        tap(activity, s -> s.isTorrent() && "ea99a182c8ad5871bb6e6e45ac29a5b7ee4f5c8e".equals(s.getInfoHash()));
        Intent play = await(() -> shadowOf(activity).getNextStartedActivity());
        assertEquals(PlayerActivity.class.getName(), play.getComponent().getClassName());
        assertTrue(play.getStringExtra("stream_url"), play.getStringExtra("stream_url").contains("premiumize.example/"));

        // Real-Debrid alone (no Premiumize key, nor the panel's static one that an earlier test may
        // have left): an episode is unrestricted from its season's release.
        arg.premiumizeKey = null;
        app().getSharedPreferences("premiumize_prefs", Context.MODE_PRIVATE).edit().clear().commit();
        RealDebridTest.signIn();
        LinksActivity episode = search(new Intent(app(), LinksActivity.class).putExtra("movie_id", 910203)
                .putExtra("movie_title", "Northbound").putExtra("media_type", "tv").putExtra("imdb_id", "tt9102003")
                .putExtra("season", 3).putExtra("episode", 5).putExtra("movie_year", 2019));
        tap(episode, Stream::isTorrent);
        String url = await(() -> shadowOf(episode).getNextStartedActivity()).getStringExtra("stream_url");
        // The link must name the S03E05 file, taken from the season 3 release for episode 5.
        assertTrue(url, url.matches("https://download\\.real-debrid\\.example/d/\\w+/Northbound\\.S03E05\\.\\w+\\.WEB-DL\\.mkv"));
    }

    @Test
    public void downloadModeEnqueuesRequestAndMissingExtrasAreRefused() throws Exception {
        app().getSharedPreferences("premiumize_prefs", Context.MODE_PRIVATE).edit()
                .putString("api_key", "pm6f5d5753adbfa5d4").commit();
        LinksActivity activity = search(harborLights().putExtra("download_mode", true));
        Stream stream = tap(activity, s -> s.getHeaders() != null && s.getHeaders().containsKey("Referer"));
        DownloadManager downloads = (DownloadManager) app().getSystemService(Context.DOWNLOAD_SERVICE);
        // In download mode a tap enqueues one DownloadManager request for the stream URL, carrying
        // its Referer header, instead of playing.
        assertEquals(1, shadowOf(downloads).getRequestCount());
        ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(downloads).getRequest(0));
        assertEquals(stream.getUrl(), request.getUri().toString());
        assertTrue(request.getRequestHeaders().contains(Pair.create("Referer", stream.getHeaders().get("Referer"))));
        assertEquals("Download started: Harbor Lights", ShadowToast.getTextOfLatestToast());

        tap(activity, s -> "UHDMovies".equals(s.getProvider()));
        // The second request is the rewritten share link, as on the play path.
        String file = shadowOf(shadowOf(downloads).getRequest(1)).getUri().toString();
        assertTrue(file, file.startsWith("https://pixeldrain.example/api/file/"));

        // A torrent is unrestricted first, and its link is downloaded.
        tap(activity, s -> s.isTorrent() && "ea99a182c8ad5871bb6e6e45ac29a5b7ee4f5c8e".equals(s.getInfoHash()));
        // The torrent's request comes only after unrestricting finishes, so the third request is
        // awaited.
        assertNotNull(await(() -> shadowOf(downloads).getRequestCount() == 3 ? downloads : null));
        String link = shadowOf(shadowOf(downloads).getRequest(2)).getUri().toString();
        assertTrue(link, link.startsWith("https://") && link.contains("premiumize.example/"));

        // Without movie_id the screen refuses the data: it shows Invalid media data and finishes.
        LinksActivity invalid = Robolectric.buildActivity(LinksActivity.class,
                new Intent(app(), LinksActivity.class).putExtra("movie_title", "No id")).setup().get();
        assertEquals("Invalid media data", ShadowToast.getTextOfLatestToast());
        assertTrue(invalid.isFinishing());
    }
}
