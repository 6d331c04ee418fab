/*
 * Checks the History screen reached from the main screen's drawer. Rows are seeded straight into
 * the watchlist database and settings into shared preferences; the test then opens the screen and
 * reads or taps cards in the per-type recycler rows. It covers newest-first order, empty and
 * hidden rows, and which details screen each type opens. It also covers how live TV entries replay
 * from their saved link or id, and that leaving before a live link arrives starts nothing. Seeding
 * must precede open, and a changed list setting only shows after reopening.
 */
package com.app.test.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.app.test.AdultDetailsActivity;
import com.app.test.AnimeDetailsActivity;
import com.app.test.MainActivity;
import com.app.test.MovieDetailsActivity;
import com.app.test.PlayerActivity;
import com.app.test.R;
import com.app.test.TvShowDetailsActivity;
import com.app.test.database.WatchlistDatabaseHelper;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

    /**
     * Writes one history row through a fresh helper and closes it. The poster URL is built from
     * id, both long values are 0, and animeId, pkId and linksUrl are passed as null wherever a row
     * has none.
     */
    private static void save(String id, String type, String title, int season, int episode, String animeId,
                             Integer pkId, String linksUrl) {
        WatchlistDatabaseHelper db = new WatchlistDatabaseHelper(RuntimeEnvironment.getApplication());
        db.saveWatchProgress(id, type, title, "https://media.example/posters/" + id + ".jpg", season, episode,
                0L, 0L, animeId, pkId, linksUrl);
        db.close();
    }

    /**
     * apply writes in the background but updates the in-memory values at once, so the next screen
     * that reads them sees the change.
     */
    private static void settings(String player, boolean adult) {
        RuntimeEnvironment.getApplication().getSharedPreferences("app_settings", Context.MODE_PRIVATE).edit()
                .putString("default_player", player).putBoolean("show_adult_in_lists", adult).apply();
    }

    /** Opens History from the main screen's drawer. */
    private static MainActivity open() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_history, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("History", activity.getSupportActionBar().getTitle().toString());
        return activity;
    }

    private static View card(MainActivity activity, int row, int position) {
        RecyclerView recycler = activity.findViewById(row);
        // Scrolling and idling lay out the row so that a view holder exists for position;
        // findViewHolderForAdapterPosition gives null for a position that is not laid out.
        recycler.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return recycler.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String title(MainActivity activity, int row, int position) {
        return ((TextView) card(activity, row, position).findViewById(R.id.history_title)).getText().toString();
    }

    private static int shown(MainActivity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    /** Taps a card and waits for the screen it starts. */
    private static Intent tap(MainActivity activity, int row, int position) throws InterruptedException {
        // Some taps start their screen only after background work. The main looper is therefore
        // idled and the started-activity queue polled up to 100 times, 50 ms apart; null comes
        // back if nothing starts in time.
        card(activity, row, position).performClick();
        Intent started = null;
        for (int i = 0; i < 100 && started == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            started = shadowOf(activity).getNextStartedActivity();
            if (started == null) Thread.sleep(50);
        }
        return started;
    }

    @Test
    public void rowsShowNewestFirstEmptyTextAndAdultOnlyWhenAllowed() {
        save("movie_550", "movie", "Fight Club", 0, 0, null, null, null);
        save("movie_603", "movie", "The Matrix", 0, 0, null, null, null);
        save("tv_1399_s2_e5", "tv", "Game of Thrones", 2, 5, null, null, null);
        save("livetv_Euronews", "livetv", "Euronews", 0, 0, null, null, "https://media.example/iptv-org.github.io/euronews.m3u8");
        save("adult_v42", "adult", "Clip 42", 0, 0, null, null, null);
        settings("internal", false);
        MainActivity activity = open();
        // Two movies were saved, and the one saved second sits at position 0, which shows
        // newest-first order.
        assertEquals(2, ((RecyclerView) activity.findViewById(R.id.movies_history_recycler)).getAdapter().getItemCount());
        assertEquals("The Matrix", title(activity, R.id.movies_history_recycler, 0));
        assertEquals("Fight Club", title(activity, R.id.movies_history_recycler, 1));
        // The season and episode saved as 2 and 5 appear as the card's info line.
        assertEquals("S2 E5", ((TextView) card(activity, R.id.tv_shows_history_recycler, 0)
                .findViewById(R.id.history_info)).getText().toString());
        assertEquals("Euronews", title(activity, R.id.live_tv_history_recycler, 0));
        // No anime was saved, so its list is gone and its empty text shows. With adult lists off,
        // the whole adult row is gone, title and empty text included, even though an adult entry
        // exists.
        assertEquals(View.GONE, shown(activity, R.id.anime_history_recycler));
        assertEquals(View.VISIBLE, shown(activity, R.id.anime_history_empty));
        assertEquals(View.GONE, shown(activity, R.id.adult_history_title));
        assertEquals(View.GONE, shown(activity, R.id.adult_history_recycler));
        assertEquals(View.GONE, shown(activity, R.id.adult_history_empty));

        settings("internal", true);
        // A new main screen is opened so the changed setting is read, and the saved adult entry
        // now shows.
        activity = open();
        assertEquals(View.VISIBLE, shown(activity, R.id.adult_history_title));
        assertEquals("Clip 42", title(activity, R.id.adult_history_recycler, 0));
    }

    @Test
    public void tapsOpenTheDetailsScreens() throws Exception {
        save("movie_550", "movie", "Fight Club", 0, 0, null, null, null);
        save("tv_1399_s2_e5", "tv", "Game of Thrones", 2, 5, null, null, null);
        save("anime_ep-77_1_3", "anime", "Frieren", 1, 3, "frieren", null, null);
        save("anime_ep-9_1_1", "anime", "Orphan", 1, 1, null, null, null);
        save("adult_v42", "adult", "Clip 42", 0, 0, null, null, null);
        settings("internal", true);
        MainActivity activity = open();

        // Each extra is the part of the saved id after its type prefix, e.g. 550 from movie_550
        // and v42 from adult_v42.
        Intent intent = tap(activity, R.id.movies_history_recycler, 0);
        assertEquals(MovieDetailsActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(550, intent.getIntExtra("movie_id", -1));
        intent = tap(activity, R.id.tv_shows_history_recycler, 0);
        assertEquals(TvShowDetailsActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(1399, intent.getIntExtra("tv_show_id", -1));
        // Rows are newest first, so the anime saved first, the one with an anime id, is at
        // position 1; the extra is that anime id, not the episode id.
        intent = tap(activity, R.id.anime_history_recycler, 1);
        assertEquals(AnimeDetailsActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("frieren", intent.getStringExtra("anime_id"));
        intent = tap(activity, R.id.adult_history_recycler, 0);
        assertEquals(AdultDetailsActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("v42", intent.getStringExtra("video_id"));

        // An anime saved without its anime id opens nothing and sends the user to the Anime section.
        card(activity, R.id.anime_history_recycler, 0).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("Please continue watching \"Orphan\" from the Anime section", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void liveItemsReplayThroughTheirSource() throws Exception {
        save("livetv_Sky", "livetv", "Sky Sports News", 0, 0, null, null, "https://cdn-live.tv/player/?name=sky-sports-news");
        save("livetv_Alibi", "livetv", "Alibi", 0, 0, null, 102, "tvnow.to/api/pk/102");
        save("livetv_Crime", "livetv", "Crime 360", 0, 0, null, null, "https://media.example/pluto.tv/crime.m3u8");
        save("livetv_Gone", "livetv", "Gone", 0, 0, null, null, null);
        settings("internal", false);
        MainActivity activity = open();

        // Of the four saved entries, the first saved is at position 3, and the last saved, which
        // has neither link nor id, is at 0.
        Intent intent = tap(activity, R.id.live_tv_history_recycler, 3);
        assertEquals(PlayerActivity.class.getName(), intent.getComponent().getClassName());
        // The entry saved with a player page link resolves to a playlist URL with that site as
        // Referer, and the page link is passed on as live_tv_links_url.
        assertEquals("https://media.example/cdn-live.tv/sky-sports-news.m3u8", intent.getStringExtra("stream_url"));
        assertEquals("https://cdn-live.tv/", intent.getBundleExtra("stream_headers").getString("Referer"));
        assertEquals("https://cdn-live.tv/player/?name=sky-sports-news", intent.getStringExtra("live_tv_links_url"));
        assertEquals("livetv", intent.getStringExtra("content_type"));

        intent = tap(activity, R.id.live_tv_history_recycler, 2);
        // The entry with a pk id resolves through that id; its headers carry a fixed User-Agent,
        // and the id is passed on as live_tv_pk_id.
        assertEquals("https://media.example/tvnow/alibi.m3u8", intent.getStringExtra("stream_url"));
        assertEquals("TVNowPlayer/1.0", intent.getBundleExtra("stream_headers").getString("User-Agent"));
        assertEquals(102, intent.getSerializableExtra("live_tv_pk_id"));

        card(activity, R.id.live_tv_history_recycler, 0).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("Cannot replay Live TV from history. Stream info not available.", ShadowToast.getTextOfLatestToast());

        // With "always ask" the Pluto stream plays directly, in the player picked in the dialog.
        settings("always_ask", false);
        // The setting changes while the same screen stays open, so the test relies on the player
        // choice being read when the card is clicked.
        card(activity, R.id.live_tv_history_recycler, 1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment chooser = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("player_selection");
        assertNotNull(chooser);
        ((AlertDialog) chooser.getDialog()).getListView().performItemClick(null, 0, 0);
        intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("https://media.example/pluto.tv/crime.m3u8", intent.getStringExtra("stream_url"));
        assertNull(intent.getBundleExtra("stream_headers"));
    }

    @Test
    public void leavingBeforeALiveLinkArrivesOpensNothing() throws Exception {
        save("livetv_Alibi", "livetv", "Alibi", 0, 0, null, 102, "tvnow.to/api/pk/102");
        settings("internal", false);
        MainActivity activity = open();
        card(activity, R.id.live_tv_history_recycler, 0).performClick();
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_live_tv, 0);
        // The screen is gone before any reply can be delivered.
        activity.getSupportFragmentManager().executePendingTransactions();
        // The loop always idles at least once. It then keeps going until the loading view is gone,
        // for up to 100 rounds, which gives any late reply the chance to start a screen.
        for (int i = 0; i < 100 && (i == 0 || shown(activity, R.id.loading_layout) != View.GONE); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // Nothing may have started, because the History screen was replaced before the link could
        // arrive.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
