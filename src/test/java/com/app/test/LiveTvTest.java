/*
 * Drives the live TV screen inside MainActivity under Robolectric and checks what the grid shows
 * and what a tapped channel starts. open() switches the drawer to the screen. filter() picks a
 * source and a letter entry in the filter dialog. shown() and names() wait for the loading layout
 * to hide and then read the grid adapter in display order. tap() stores a default player, clicks a
 * cell and returns the intent that was started. Work posted to the main looper only runs when
 * idle() is called, so every UI action is followed by an idle or an await before any assertion.
 */
package com.app.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.app.test.database.WatchlistDatabaseHelper;
import com.app.test.database.WatchlistDatabaseHelper.WatchProgress;
import com.app.test.models.LiveTvChannel;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

@RunWith(RobolectricTestRunner.class)
public class LiveTvTest {

    /**
     * Runs every task queued on the main looper, so updates that were posted from other threads
     * reach the views.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Polls the supplier up to 200 times, 50 ms apart, which is about 10 seconds at most. It
     * returns the last value, and that value may still be null if time ran out, so callers use
     * null to mean "not ready yet".
     */
    private static <T> T await(Supplier<T> value) throws InterruptedException {
        for (int i = 0; i < 200 && value.get() == null; i++) {
            // Sleeping lets background work finish, and idle() then delivers what that work posted
            // to the main thread.
            Thread.sleep(50);
            idle();
        }
        return value.get();
    }

    private static MainActivity open() {
        // setup() takes the activity through create, start and resume, so the drawer and toolbar
        // exist before the menu item is fired.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_live_tv, 0);
        idle();
        return activity;
    }

    /** The channels the grid shows once the source has loaded. */
    private static List<LiveTvChannel> shown(MainActivity activity) throws InterruptedException {
        View loading = activity.findViewById(R.id.loading_layout);
        // A hidden loading layout is taken as the sign that the source has finished. The result of
        // await is ignored, so if loading never ends the grid is read anyway after the timeout.
        await(() -> loading.getVisibility() == View.GONE ? true : null);
        GridView grid = activity.findViewById(R.id.live_tv_grid);
        List<LiveTvChannel> channels = new ArrayList<>();
        // Items are read in adapter order, so the tests' list comparisons also check the sort
        // order.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            channels.add((LiveTvChannel) grid.getAdapter().getItem(i));
        }
        return channels;
    }

    private static List<String> names(MainActivity activity) throws InterruptedException {
        List<String> names = new ArrayList<>();
        for (LiveTvChannel channel : shown(activity)) names.add(channel.getChannelName());
        return names;
    }

    /** Picks a source and a letter entry in the filter dialog and applies them, running no pending reply. */
    private static void filter(MainActivity activity, String source, String letter) {
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_filter, 0);
        // Without this, the dialog fragment is not attached yet and findFragmentByTag would return
        // null.
        activity.getSupportFragmentManager().executePendingTransactions();
        // Both spinners and the apply button sit under the dialog's root view, which is reached
        // through the apply button.
        View view = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("live_tv_filter_dialog"))
                .getDialog().findViewById(R.id.apply_button).getRootView();
        // Each pair holds a spinner id and an entry label. Selecting by label keeps the tests
        // independent of where an entry sits in the adapter.
        for (Object[] pick : new Object[][] {{R.id.source_spinner, source}, {R.id.filter_spinner, letter}}) {
            Spinner spinner = view.findViewById((Integer) pick[0]);
            spinner.setSelection(((ArrayAdapter<String>) spinner.getAdapter()).getPosition((String) pick[1]));
        }
        // Nothing is idled after apply, so the load it starts may still be pending when the next
        // call runs. The superseded-source test depends on this.
        view.findViewById(R.id.apply_button).performClick();
    }

    private static void search(MainActivity activity, String text) {
        ((SearchView) ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search)
                .getActionView()).setQuery(text, false);
        idle();
    }

    @Test
    public void eachSourceFillsTheGridSortedByName() throws Exception {
        MainActivity activity = open();
        // The default source loads first, before any filter is applied. "5 Action" sorts before
        // "Alibi" because a digit sorts before a letter.
        assertEquals(Arrays.asList("5 Action", "Alibi", "BBC One", "Channel 4 News"), names(activity));
        filter(activity, "CDN Live", "All Channels");
        // "beIN" before "Sky" shows that the sort ignores case: by raw character code 'S' (83)
        // would come before 'b' (98).
        assertEquals(Arrays.asList("beIN Sports 1", "Sky Sports News"), names(activity));
        filter(activity, "Pluto TV", "All Channels");
        assertEquals(Arrays.asList("Anime All Day", "Crime 360", "Pluto TV Movies"), names(activity));
        filter(activity, "IPTV Org", "All Channels");
        List<LiveTvChannel> iptv = shown(activity);
        assertEquals(Arrays.asList("24 Kitchen", "DW English", "Euronews"), names(activity));
        // Index 2 is "Euronews", whose logo stays null rather than being turned into an empty
        // string.
        assertNull(iptv.get(2).getLogoUrl());
    }

    @Test
    public void aSourcePickedWhileTheLastOneLoadsShowsOnlyItsOwnChannels() throws Exception {
        MainActivity activity = open();
        filter(activity, "Pluto TV", "All Channels");
        filter(activity, "IPTV Org", "All Channels");
        assertEquals(Arrays.asList("24 Kitchen", "DW English", "Euronews"), names(activity));
    }

    @Test
    public void theScreenComesBackFromTheBackStackWithItsSource() throws Exception {
        MainActivity activity = open();
        filter(activity, "Pluto TV", "All Channels");
        names(activity);
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, new Fragment())
                .addToBackStack(null).commit();
        idle();
        activity.getSupportFragmentManager().popBackStack();
        idle();
        assertEquals(Arrays.asList("Anime All Day", "Crime 360", "Pluto TV Movies"), names(activity));
    }

    @Test
    public void leavingBeforeAChannelLinkArrivesOpensNothing() throws Exception {
        MainActivity activity = open();
        GridView grid = activity.findViewById(R.id.live_tv_grid);
        // Clicks the cell's own view from the adapter; the grid's item click is not used.
        grid.getAdapter().getView(names(activity).indexOf("BBC One"), null, grid).performClick();
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_live_tv, 0);
        // The screen is gone before any reply can be delivered.
        activity.getSupportFragmentManager().executePendingTransactions();
        idle();
        // Waits for the new screen to finish loading, which gives any stale reply time to be
        // delivered before checking that nothing was started.
        names(activity);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void letterFilterAndSearchNarrowTheGrid() throws Exception {
        MainActivity activity = open();
        names(activity);
        filter(activity, "UK TV Now", "B");
        assertEquals(Arrays.asList("BBC One"), names(activity));
        filter(activity, "UK TV Now", "# (Numbers & Symbols)");
        assertEquals(Arrays.asList("5 Action"), names(activity));
        filter(activity, "UK TV Now", "All Channels");
        // Leading and trailing spaces and upper case still match "Channel 4 News", so the search
        // trims the query and ignores case.
        search(activity, " NEWS ");
        assertEquals(Arrays.asList("Channel 4 News"), names(activity));
        // The search text stays active across the filter apply. Letter A alone would show "Alibi",
        // but combined with the "news" query nothing matches, so the empty layout shows and the
        // grid count is 0.
        filter(activity, "UK TV Now", "A");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty_layout).getVisibility());
        assertEquals(0, names(activity).size());
    }

    private static Intent tap(MainActivity activity, String source, String player, String name) throws Exception {
        // apply() updates the in-memory preferences at once, so the click below already reads the
        // new player.
        activity.getSharedPreferences("app_settings", Context.MODE_PRIVATE).edit().putString("default_player", player).apply();
        // The default source is already loaded after open(), so only the other sources need the
        // filter dialog.
        if (!source.equals("UK TV Now")) filter(activity, source, "All Channels");
        GridView grid = activity.findViewById(R.id.live_tv_grid);
        List<String> names = names(activity);
        grid.getAdapter().getView(names.indexOf(name), null, grid).performClick();
        // "always_ask" shows the chooser dialog, and item 0 is picked. In MainActivityTest, item 0
        // is the internal player.
        if (player.equals("always_ask")) {
            DialogFragment chooser = await(() -> (DialogFragment) activity.getSupportFragmentManager()
                    .findFragmentByTag("player_selection"));
            ((AlertDialog) chooser.getDialog()).getListView().performItemClick(null, 0, 0);
        }
        // Waits until an activity start is recorded. getNextStartedActivity then removes it from
        // the queue, so the next tap sees only its own intent.
        await(() -> shadowOf(activity).peekNextStartedActivity());
        return shadowOf(activity).getNextStartedActivity();
    }

    private static Map<String, String> headers(Bundle bundle) {
        Map<String, String> headers = new HashMap<>();
        // Reads every value with getString, which fits bundles that hold only string headers.
        for (String key : bundle.keySet()) headers.put(key, bundle.getString(key));
        return headers;
    }

    @Test
    public void tappingAChannelOfEachSourcePlaysItAndKeepsItInHistory() throws Exception {
        MainActivity activity = open();
        // The first source goes through the chooser to PlayerActivity. The fallback URL list
        // starts with the primary stream and then adds the backup. The user-agent list runs in
        // parallel with it, giving an empty string for the backup.
        Intent tvNow = tap(activity, "UK TV Now", "always_ask", "BBC One");
        assertEquals(PlayerActivity.class.getName(), tvNow.getComponent().getClassName());
        assertEquals("https://media.example/tvnow/bbc-one.m3u8", tvNow.getStringExtra("stream_url"));
        assertEquals(Arrays.asList("https://media.example/tvnow/bbc-one.m3u8", "https://media.example/tvnow/bbc-one-backup.m3u8"),
                tvNow.getStringArrayListExtra("EXTRA_FALLBACK_STREAM_URLS"));
        assertEquals(Arrays.asList("TVNowPlayer/1.0", ""), tvNow.getStringArrayListExtra("EXTRA_FALLBACK_USER_AGENTS"));
        assertEquals("TVNowPlayer/1.0", tvNow.getBundleExtra("stream_headers").getString("User-Agent"));
        // Launching PlayerActivity with the real intent shows that these extras start it without
        // error. It also lets the player record this channel in history.
        Robolectric.buildActivity(PlayerActivity.class, tvNow).setup();

        // The second source sends Origin and Referer as a header bundle, plus a separate links URL
        // extra.
        Intent cdn = tap(activity, "CDN Live", "internal", "Sky Sports News");
        assertEquals("https://media.example/cdn-live.tv/sky-sports-news.m3u8", cdn.getStringExtra("stream_url"));
        Map<String, String> cdnHeaders = new HashMap<>();
        cdnHeaders.put("Origin", "https://cdn-live.tv");
        cdnHeaders.put("Referer", "https://cdn-live.tv/");
        assertEquals(cdnHeaders, headers(cdn.getBundleExtra("stream_headers")));
        assertEquals("https://cdn-live.tv/player/?name=sky-sports-news", cdn.getStringExtra("live_tv_links_url"));

        // An external package gets a plain ACTION_VIEW intent whose data is the stream URL. No
        // header array is added for this source.
        Intent pluto = tap(activity, "Pluto TV", "org.videolan.vlc", "Crime 360");
        assertEquals(Intent.ACTION_VIEW, pluto.getAction());
        assertEquals("org.videolan.vlc", pluto.getPackage());
        assertEquals("https://media.example/pluto.tv/crime.m3u8", pluto.getDataString());
        assertNull(pluto.getStringArrayExtra("headers"));

        Intent iptv = tap(activity, "IPTV Org", "internal", "DW English");
        assertEquals("https://media.example/iptv-org.github.io/dw.m3u8", iptv.getStringExtra("stream_url"));
        assertNull(iptv.getBundleExtra("stream_headers"));
        Robolectric.buildActivity(PlayerActivity.class, iptv).setup();

        // For an external player the headers are flattened into alternating key and value strings.
        // Four entries here give two pairs, and Map.of makes the comparison ignore pair order.
        Intent cdnExternal = tap(activity, "CDN Live", "org.videolan.vlc", "beIN Sports 1");
        String[] flat = cdnExternal.getStringArrayExtra("headers");
        assertEquals(4, flat.length);
        assertEquals(cdnHeaders, Map.of(flat[0], flat[1], flat[2], flat[3]));

        // Content ids are "livetv_" plus the channel name with spaces turned into underscores.
        // "Sky Sports News" was tapped for the internal player, but no PlayerActivity was built
        // for it, and the expected map has no row for it.
        WatchlistDatabaseHelper db = new WatchlistDatabaseHelper(activity);
        Map<String, String> history = new HashMap<>();
        List<WatchProgress> rows = db.getWatchHistory("livetv", 20);
        for (WatchProgress row : rows) history.put(row.contentId, row.pkId + " " + row.linksUrl);
        db.close();
        // Only the first source's row keeps a pk id and its API links URL. The other rows have a
        // null pk id, and their links URL is the stream URL or, for the second source, the player
        // page URL.
        Map<String, String> expected = new HashMap<>();
        expected.put("livetv_BBC_One", "101 tvnow.to/api/pk/101");
        expected.put("livetv_Crime_360", "null https://media.example/pluto.tv/crime.m3u8");
        expected.put("livetv_DW_English", "null https://media.example/iptv-org.github.io/dw.m3u8");
        expected.put("livetv_beIN_Sports_1", "null https://cdn-live.tv/player/?name=bein-1");
        assertEquals(expected, history);

        // History replays the IPTV Org channel the internal player kept.
        activity.getSharedPreferences("app_settings", Context.MODE_PRIVATE).edit().putString("default_player", "internal").apply();
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_history, 0);
        idle();
        RecyclerView recycler = activity.findViewById(R.id.live_tv_history_recycler);
        // Relies on the history list showing rows in the same order that getWatchHistory returned
        // them.
        int dw = rows.indexOf(rows.stream().filter(row -> row.contentId.equals("livetv_DW_English")).findFirst().get());
        // findViewHolderForAdapterPosition returns null for a position that is not laid out, so
        // the row is scrolled into view and idled first.
        recycler.scrollToPosition(dw);
        idle();
        recycler.findViewHolderForAdapterPosition(dw).itemView.performClick();
        Intent replay = await(() -> shadowOf(activity).peekNextStartedActivity());
        assertEquals("https://media.example/iptv-org.github.io/dw.m3u8", replay.getStringExtra("stream_url"));
    }
}
