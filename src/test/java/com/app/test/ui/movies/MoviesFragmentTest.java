/*
 * Robolectric tests for the Movies screen: the popular grid and its second page on scroll, the
 * filter dialog, search with its toasts and clearing, and leaving while a search runs. The public
 * static helpers await, askForPageTwo and searchAndLeave are also used by the TV show tests. Two
 * tests ask for page 2 of the popular list with askForPageTwo just before they filter or search,
 * then read the fragment's private isLoading and genres fields by reflection to know when its work
 * has settled, so that a late page would show up as extra titles.
 */
package com.app.test.ui.movies;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.Spinner;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;

import com.app.test.MainActivity;
import com.app.test.MovieDetailsActivity;
import com.app.test.R;
import com.app.test.models.Movie;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class MoviesFragmentTest {

    /**
     * Runs the main looper, 50 ms at a time so that posted layout work runs too, until the
     * condition holds (the TMDB stand-in answers in the background).
     */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        int i = 0;
        // A do-while: at least one 50 ms round runs even when the condition already holds; after
        // 200 rounds, about 10 s, it returns without failing and the caller's assertions decide.
        do {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        } while (!condition.getAsBoolean() && ++i < 200);
    }

    private static List<String> titles(GridView grid) {
        List<String> titles = new ArrayList<>();
        // The adapter must already be set, since it is not checked for null.
        ListAdapter adapter = grid.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            titles.add(((Movie) adapter.getItem(i)).getTitle());
        }
        return titles;
    }

    /**
     * Scrolls to the 10th cell and lays the grid out at once, as the next frame would, so that the
     * page it asks for is still on its way.
     */
    public static void askForPageTwo(GridView grid) {
        // Position 9 is the tenth cell, the last of a 10-title first page.
        grid.setSelection(9);
        // Measuring at the grid's current size and laying it out right away makes the grid see its
        // end now, instead of on a later looper turn, so the page-2 request starts before the
        // caller's next step.
        grid.measure(MeasureSpec.makeMeasureSpec(grid.getWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(grid.getHeight(), MeasureSpec.EXACTLY));
        grid.layout(grid.getLeft(), grid.getTop(), grid.getRight(), grid.getBottom());
    }

    /**
     * Submits query, then leaves for Home before any reply can be delivered, and waits past the
     * search's reply, which may not reach the fragment that is gone.
     */
    public static void searchAndLeave(MainActivity activity, String query) throws InterruptedException {
        MenuItem item = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search);
        // The action view must be expanded before the query is set.
        item.expandActionView();
        ((SearchView) item.getActionView()).setQuery(query, true);
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_home, 0);
        // Runs the switch to Home now, so the list fragment is gone before any reply can arrive.
        activity.getSupportFragmentManager().executePendingTransactions();
        // A deadline in real time: await keeps turning the looper for about 2 s, long enough for
        // the reply to arrive and be handled.
        long end = System.currentTimeMillis() + 2000;
        await(() -> System.currentTimeMillis() > end);
    }

    private static MainActivity openMovies() throws InterruptedException {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_movies, 0);
        // Commits the drawer's fragment transaction so the grid and its adapter exist before the
        // wait.
        shadowOf(Looper.getMainLooper()).idle();
        GridView grid = activity.findViewById(R.id.movies_grid);
        // Waits until the first page of popular titles has been added.
        await(() -> grid.getAdapter().getCount() > 0);
        return activity;
    }

    private static void select(Spinner spinner, String label) {
        for (int i = 0; i < spinner.getCount(); i++) {
            // Matches on the item's text; with no match the selection is left as it was.
            if (spinner.getItemAtPosition(i).toString().equals(label)) spinner.setSelection(i);
        }
    }

    @Test
    public void gridShowsPopularPageAddsNextOnScrollAndOpensDetails() throws Exception {
        MainActivity activity = openMovies();
        GridView grid = activity.findViewById(R.id.movies_grid);
        List<String> page1 = titles(grid);
        // The first page holds ten titles.
        assertEquals(10, page1.size());
        assertEquals(Arrays.asList("Night Train to Velda", "Iron Meadow", "Dust and Echo"), page1.subList(0, 3));

        grid.setSelection(9);
        await(() -> grid.getAdapter().getCount() > 10);
        // Positions 9 and 10 span the end of page 1 and the start of page 2.
        assertEquals(Arrays.asList("Copper Sky", "Midnight Ledger"), titles(grid).subList(9, 11));

        grid.performItemClick(null, 1, grid.getAdapter().getItemId(1));
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(MovieDetailsActivity.class.getName(), details.getComponent().getClassName());
        // The -1 default makes a missing extra fail instead of passing as 0.
        assertEquals(900102, details.getIntExtra("movie_id", -1));
        assertEquals("Iron Meadow", details.getStringExtra("movie_title"));
    }

    @Test
    public void filterByGenreYearAndSortShowsMatchesInThatOrder() throws Exception {
        MainActivity activity = openMovies();
        Object fragment = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        // Waits until the fragment's genres list holds more than one entry, so the dialog can
        // offer the genre picked below.
        await(() -> ((List<?>) ReflectionHelpers.getField(fragment, "genres")).size() > 1);
        shadowOf(activity).clickMenuItem(R.id.action_filter);
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("filter_dialog");
        Spinner genre = dialog.getDialog().findViewById(R.id.genre_spinner);
        assertEquals("All Genres", genre.getItemAtPosition(0).toString());
        select(genre, "Science Fiction");
        select(dialog.getDialog().findViewById(R.id.year_spinner), "2021");
        select(dialog.getDialog().findViewById(R.id.sort_spinner), "Rating Ascending");
        // Applied while page 2 of the popular list is still on its way, which must not land.
        GridView grid = activity.findViewById(R.id.movies_grid);
        askForPageTwo(grid);
        ((Button) dialog.getDialog().findViewById(R.id.apply_button)).performClick();

        // Needs both: loading finished and exactly two titles, so a late page 2 of the popular
        // list would make this wait time out and the comparison fail.
        await(() -> !ReflectionHelpers.<Boolean>getField(fragment, "isLoading") && grid.getAdapter().getCount() == 2);
        // Rating Ascending puts the lower-rated match first.
        assertEquals(Arrays.asList("Static Bloom", "Iron Meadow"), titles(grid));
    }

    @Test
    public void searchShowsMatchingTitlesAndClearingReturnsToPopular() throws Exception {
        MainActivity activity = openMovies();
        Object fragment = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        // Searched while page 2 of the popular list is still on its way, which must not land.
        GridView grid = activity.findViewById(R.id.movies_grid);
        askForPageTwo(grid);
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        toolbar.getMenu().findItem(R.id.action_search).expandActionView();
        SearchView search = (SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView();
        // true submits the query, which should replace the popular list with the matches.
        search.setQuery("night", true);

        await(() -> "Found 2 movies".equals(ShadowToast.getTextOfLatestToast())
                && !ReflectionHelpers.<Boolean>getField(fragment, "isLoading"));
        // Exactly the two matches: nothing from the page-2 request was appended.
        assertEquals(Arrays.asList("Night Train to Velda", "Midnight Ledger"), titles(grid));
        grid.performItemClick(null, 1, grid.getAdapter().getItemId(1));
        // The details intent carries the title of the tapped match.
        assertEquals("Midnight Ledger", shadowOf(activity).getNextStartedActivity().getStringExtra("movie_title"));

        // A search with no match leaves no title of the earlier list in the grid.
        search.setQuery("zzqx", true);
        // A query with no match must empty the grid and show the empty layout, not keep the
        // earlier titles.
        await(() -> "No movies found".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, grid.getAdapter().getCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty_layout).getVisibility());

        // Clearing the query without submitting it must bring back the first popular page.
        search.setQuery("", false);
        await(() -> grid.getAdapter().getCount() == 10);
        // The popular order is back, not just ten titles.
        assertEquals("Iron Meadow", titles(grid).get(1));
    }

    @Test
    public void leavingWhileASearchRunsIsQuiet() throws Exception {
        MainActivity activity = openMovies();
        searchAndLeave(activity, "night");
        // No toast at all was shown during the test, so the search's reply was not announced after
        // the screen was left.
        assertNull(ShadowToast.getTextOfLatestToast());
    }
}
