/*
 * Robolectric tests open the Anime screen from the drawer and check its grid: the home list's
 * order and its lack of titles rated 18, the filter dialog, search with its toast and the details
 * launch, and leaving while a search is running. open() sets the activity and grid fields that
 * every other helper reads, so each test calls it first. namesWhen is the shared wait; open() uses
 * it twice, once for the first names and once more so that pages loaded while the grid fills have
 * arrived before a test acts.
 */
package com.app.test.ui.anime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;
import android.widget.Spinner;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;

import com.app.test.AnimeDetailsActivity;
import com.app.test.MainActivity;
import com.app.test.R;
import com.app.test.models.Anime;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;

@RunWith(RobolectricTestRunner.class)
public class AnimeFragmentTest {
    private MainActivity activity;
    private GridView grid;

    /** The names in the grid, once they satisfy done (or what they are after about 5 s). */
    private List<String> namesWhen(Predicate<List<String>> done) throws InterruptedException {
        List<String> names = new ArrayList<>();
        // At most 50 rounds of 100 ms real sleep and 100 ms of looper time; the predicate is first
        // tried on the empty list, and the list is rebuilt each round so items the grid dropped
        // drop out here too.
        for (int i = 0; i < 50 && !done.test(names); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            names.clear();
            // Until the fragment has set an adapter, the round leaves names empty.
            for (int j = 0; grid.getAdapter() != null && j < grid.getAdapter().getCount(); j++) {
                names.add(((Anime) grid.getAdapter().getItem(j)).getName());
            }
        }
        return names;
    }

    /** Opens Anime from the main screen's drawer and waits for the home list. */
    private List<String> open() throws InterruptedException {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_anime, 0);
        shadowOf(Looper.getMainLooper()).idle();
        grid = activity.findViewById(R.id.anime_grid);
        // The home list is captured as soon as its first five names have arrived.
        List<String> home = namesWhen(names -> names.size() >= 5);
        // Returns once over 99 names are loaded or after its 50 rounds; its result is not used.
        namesWhen(names -> names.size() > 99); // lets the pages loaded as the grid fills come in
        return home;
    }

    private Toolbar toolbar() {
        return activity.findViewById(R.id.toolbar);
    }

    @Test
    public void homeListsMostPopularWithoutTitlesRated18() throws Exception {
        List<String> names = open();
        assertEquals(Arrays.asList("Iron Harvest", "Sky Lantern", "Starfall Academy", "River Spirits", "Moonlit Bakery"),
                names.subList(0, 5));
        // The title rated 18 must be missing from every page loaded so far, not only from the
        // first five.
        assertFalse(names.contains("Crimson Vow"));
    }

    @Test
    public void filterShowsMatchesSortedOverAllPages() throws Exception {
        open();
        toolbar().getMenu().performIdentifierAction(R.id.action_filter, 0);
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog is found by the tag its fragment was shown under.
        Dialog dialog = ((DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("anime_filter_dialog")).getDialog();
        Spinner genres = dialog.findViewById(R.id.genre_spinner);
        genres.setSelection(2); // All Genres, Adventure, Fantasy, ...
        assertEquals("Fantasy", genres.getSelectedItem());
        ((Spinner) dialog.findViewById(R.id.sort_spinner)).setSelection(4);
        // Applying replaces the home list; the wait below only counts lists without a home-only
        // title.
        dialog.findViewById(R.id.apply_button).performClick();
        // Two a page: the third comes with the second page as the grid is scrolled to its end.
        assertEquals(Arrays.asList("River Spirits", "Sky Lantern", "Starfall Academy"),
                namesWhen(names -> names.size() == 3 && !names.contains("Iron Harvest")));
    }

    @Test
    public void searchShowsMatchesAndOpensDetailsOfTappedOne() throws Exception {
        open();
        SearchView search = (SearchView) toolbar().getMenu().findItem(R.id.action_search).getActionView();
        // The search item is expanded before a query is set on its view.
        toolbar().getMenu().findItem(R.id.action_search).expandActionView();
        // true submits the query, as pressing search on the keyboard would.
        search.setQuery("spirit", true);
        assertEquals(Arrays.asList("River Spirits"), namesWhen(names -> names.size() == 1));
        assertEquals("Found 1 anime", ShadowToast.getTextOfLatestToast());

        // A null view and id 0 are enough here: the launched intent is built from the item at
        // position 0.
        grid.performItemClick(null, 0, 0);
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(AnimeDetailsActivity.class.getName(), details.getComponent().getClassName());
        // The details screen receives the tapped title's id and name as extras.
        assertEquals("river-spirits-1202", details.getStringExtra("anime_id"));
        assertEquals("River Spirits", details.getStringExtra("anime_name"));
    }

    @Test
    public void searchLeavesOutTitlesRated18() throws Exception {
        open();
        toolbar().getMenu().findItem(R.id.action_search).expandActionView();
        // "of" finds River Spirits, Crimson Vow (18+) and Starfall Academy, two a page.
        ((SearchView) toolbar().getMenu().findItem(R.id.action_search).getActionView()).setQuery("of", true);
        // Waits for the second page of results, and for the home list to be gone, before
        // comparing.
        assertEquals(Arrays.asList("River Spirits", "Starfall Academy"),
                namesWhen(names -> names.contains("Starfall Academy") && !names.contains("Iron Harvest")));
    }

    @Test
    public void leavingBeforeTheSearchAnswersDoesNotCrash() throws Exception {
        open();
        toolbar().getMenu().findItem(R.id.action_search).expandActionView();
        ((SearchView) toolbar().getMenu().findItem(R.id.action_search).getActionView()).setQuery("spirit", true);
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_history, 0);
        // The screen is gone before any reply can be delivered.
        activity.getSupportFragmentManager().executePendingTransactions();
        // The predicate never holds, so all 50 rounds run; the test passes if nothing throws
        // meanwhile.
        namesWhen(names -> false); // the search's answer comes in after the screen has gone
    }
}
