/*
 * Robolectric tests for the TV shows grid and for TvShowDetailsActivity, reusing await,
 * askForPageTwo and searchAndLeave from the movie tests. The grid tests follow the movie ones with
 * show names: popular paging, filter, search with toasts and leaving mid-search. The details tests
 * start the activity with a show id extra, pick a season and an episode, and check the extras
 * passed to LinksActivity for both play and download, or the error layout for an unknown id. One
 * test changes the default locale, so the value seen when the test instance is made is put back
 * after every test.
 */
package com.app.test.ui.tvshows;

import static com.app.test.ui.movies.MoviesFragmentTest.askForPageTwo;
import static com.app.test.ui.movies.MoviesFragmentTest.await;
import static com.app.test.ui.movies.MoviesFragmentTest.searchAndLeave;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;

import com.app.test.LinksActivity;
import com.app.test.MainActivity;
import com.app.test.R;
import com.app.test.TvShowDetailsActivity;
import com.app.test.models.TvShow;
import com.google.android.material.navigation.NavigationView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class TvShowsTest {
    /**
     * Read when JUnit creates the instance, which it does for each test method, so it holds the
     * locale from before that test.
     */
    private final Locale locale = Locale.getDefault();

    @After
    public void restoreLocale() {
        // Runs after each test, even a failing one, so a locale set by a test does not leak into
        // the next.
        Locale.setDefault(locale);
    }

    private static List<String> names(GridView grid) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            names.add(((TvShow) grid.getAdapter().getItem(i)).getName());
        }
        return names;
    }

    private static MainActivity openTvShows() throws InterruptedException {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_tv_shows, 0);
        shadowOf(Looper.getMainLooper()).idle();
        GridView grid = activity.findViewById(R.id.tv_shows_grid);
        await(() -> grid.getAdapter().getCount() > 0);
        return activity;
    }

    /** Picks label as a user would: the listener hears of it once (Robolectric's setSelection(int) tells it twice). */
    private static void select(Spinner spinner, String label) {
        for (int i = 0; i < spinner.getCount(); i++) {
            // The false argument asks for no animation; as with the movie version, the last
            // matching item wins and no match changes nothing.
            if (spinner.getItemAtPosition(i).toString().equals(label)) spinner.setSelection(i, false);
        }
        // Runs the selection listener now, so each pick is handled before the next spinner is
        // touched.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void gridShowsPopularPageAddsNextOnScrollAndOpensDetails() throws Exception {
        MainActivity activity = openTvShows();
        GridView grid = activity.findViewById(R.id.tv_shows_grid);
        // The first page holds ten shows.
        assertEquals(10, grid.getAdapter().getCount());
        assertEquals(Arrays.asList("Deep Orbit", "The Glass District", "Saltwater Station"), names(grid).subList(0, 3));

        grid.setSelection(9);
        await(() -> grid.getAdapter().getCount() > 10);
        // Positions 9 to 11 cross from page 1 into page 2.
        assertEquals(Arrays.asList("Hollow Creek", "The Last Ledger", "Wild Coasts"), names(grid).subList(9, 12));

        grid.performItemClick(null, 2, grid.getAdapter().getItemId(2));
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(TvShowDetailsActivity.class.getName(), details.getComponent().getClassName());
        // The -1 default makes a missing extra fail instead of passing as 0.
        assertEquals(910201, details.getIntExtra("tv_show_id", -1));
        assertEquals("Saltwater Station", details.getStringExtra("tv_show_name"));
    }

    @Test
    public void filterByGenreYearAndSortShowsMatchesInThatOrder() throws Exception {
        MainActivity activity = openTvShows();
        Object fragment = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        // Waits until the fragment has more than one genre, so the dialog can offer Drama.
        await(() -> ((List<?>) ReflectionHelpers.getField(fragment, "genres")).size() > 1);
        shadowOf(activity).clickMenuItem(R.id.action_filter);
        shadowOf(Looper.getMainLooper()).idle();
        // The TV filter dialog has its own tag, different from the movie one.
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("tv_filter_dialog");
        select(dialog.getDialog().findViewById(R.id.genre_spinner), "Drama");
        select(dialog.getDialog().findViewById(R.id.year_spinner), "2019");
        // The sort is picked last; each pick is handled in turn by select.
        select(dialog.getDialog().findViewById(R.id.sort_spinner), "Name A-Z");
        ((Button) dialog.getDialog().findViewById(R.id.apply_button)).performClick();

        GridView grid = activity.findViewById(R.id.tv_shows_grid);
        // Waits for exactly the two matches of genre and year.
        await(() -> grid.getAdapter().getCount() == 2);
        // Name A-Z puts the two matches in alphabetical order.
        assertEquals(Arrays.asList("Iron Republic", "Northbound"), names(grid));
    }

    @Test
    public void searchShowsMatchingShows() throws Exception {
        MainActivity activity = openTvShows();
        Object fragment = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        // Searched while page 2 of the popular list is still on its way, which must not land.
        GridView grid = activity.findViewById(R.id.tv_shows_grid);
        // A page-2 request is now running; the search below must not let its titles land.
        askForPageTwo(grid);
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        toolbar.getMenu().findItem(R.id.action_search).expandActionView();
        SearchView search = (SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView();
        search.setQuery("the", true);

        // The toast and the end of loading must both be seen, so a page still arriving cannot slip
        // in after the check.
        await(() -> "Found 3 TV shows".equals(ShadowToast.getTextOfLatestToast())
                && !ReflectionHelpers.<Boolean>getField(fragment, "isLoading"));
        // Exactly the three matches: nothing from the page-2 request was appended.
        assertEquals(Arrays.asList("The Glass District", "The Clockmakers", "The Last Ledger"), names(grid));
        grid.performItemClick(null, 1, grid.getAdapter().getItemId(1));
        assertEquals("The Clockmakers", shadowOf(activity).getNextStartedActivity().getStringExtra("tv_show_name"));

        // A query with no match must empty the grid and show the empty layout.
        search.setQuery("zzqx", true);
        await(() -> "No TV shows found".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, grid.getAdapter().getCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty_layout).getVisibility());
    }

    @Test
    public void leavingWhileASearchRunsIsQuiet() throws Exception {
        MainActivity activity = openTvShows();
        searchAndLeave(activity, "the");
        // No toast at all was shown, so the search's reply was not announced after leaving.
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    private static TvShowDetailsActivity openDetails(int id) throws InterruptedException {
        // The activity reads the show to load from this id extra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TvShowDetailsActivity.class)
                .putExtra("tv_show_id", id);
        TvShowDetailsActivity activity = Robolectric.buildActivity(TvShowDetailsActivity.class, intent).setup().get();
        Spinner episodes = activity.findViewById(R.id.episode_spinner);
        // Waits until either the error layout shows or the episodes are loaded and the activity's
        // private imdbId is set, which the links intent needs; on timeout it returns anyway and
        // the caller's assertions decide.
        await(() -> activity.findViewById(R.id.error_layout).getVisibility() == View.VISIBLE
                || episodes.getCount() > 0 && ReflectionHelpers.getField(activity, "imdbId") != null);
        return activity;
    }

    private static String text(TvShowDetailsActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void pickedEpisodePlaysAndDownloadsThroughLinks() throws Exception {
        // The locale is set before the activity is built, so the certification checked below is
        // read under it; restoreLocale resets it after the test.
        Locale.setDefault(Locale.UK);
        TvShowDetailsActivity activity = openDetails(910203);
        assertEquals("Northbound", text(activity, R.id.tv_title));
        assertEquals("12", text(activity, R.id.tv_certification));
        assertEquals("Action & Adventure, Drama", text(activity, R.id.tv_genres));
        Spinner seasons = activity.findViewById(R.id.season_spinner);
        Spinner episodes = activity.findViewById(R.id.episode_spinner);
        assertEquals(3, seasons.getCount());
        // Picking a season loads its episodes, so the episode spinner is refilled.
        select(seasons, "Season 3");
        // Season 3 is expected to have six episodes; the wait ends once they are all in the
        // spinner.
        await(() -> episodes.getCount() == 6);
        select(episodes, "5. Episode 5");

        // Both buttons must start LinksActivity with the same extras; only download_mode differs.
        for (int button : new int[]{R.id.play_button, R.id.download_button}) {
            activity.findViewById(button).performClick();
            // getNextStartedActivity removes the intent it returns, so the second round sees the
            // download button's intent.
            Intent links = shadowOf(activity).getNextStartedActivity();
            assertEquals(LinksActivity.class.getName(), links.getComponent().getClassName());
            assertEquals("tv", links.getStringExtra("media_type"));
            // The show's id travels under the movie_id key, with media_type telling the links
            // screen it is a TV show.
            assertEquals(910203, links.getIntExtra("movie_id", -1));
            assertEquals("Northbound", links.getStringExtra("movie_title"));
            assertEquals(3, links.getIntExtra("season", -1));
            assertEquals(5, links.getIntExtra("episode", -1));
            // 0 is the default, so a missing year fails.
            assertEquals(2019, links.getIntExtra("movie_year", 0));
            assertEquals("https://image.tmdb.org/t/p/w500/910203-poster.png", links.getStringExtra("poster_path"));
            assertEquals("tt9102003", links.getStringExtra("imdb_id"));
            assertEquals(button == R.id.download_button, links.getBooleanExtra("download_mode", false));
        }
    }

    @Test
    public void unknownShowShowsTheError() throws Exception {
        // An id the details request cannot find must lead to the error layout.
        TvShowDetailsActivity activity = openDetails(999999);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.error_layout).getVisibility());
        assertEquals("Failed to load TV show details", text(activity, R.id.error_text));
        // With the details missing, tapping play must not start any screen.
        activity.findViewById(R.id.play_button).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
