/*
 * Opens MovieDetailsActivity for a movie id and checks the screen once its details, credits and
 * similar movies are drawn, or once the error layout shows. The tests cover text formatting under
 * the UK locale, the watchlist button toggling the database row, the play and download buttons
 * starting LinksActivity with the same extras, a destroyed activity drawing nothing from late
 * replies, and error-then-retry. One test changes the default locale, so the locale is captured
 * when the test starts and restored after each test.
 */
package com.app.test;

import static com.app.test.ui.movies.MoviesFragmentTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.test.database.WatchlistDatabaseHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class MovieDetailsActivityTest {
    /**
     * JUnit builds a new instance for each test method, so this holds the locale that was in force
     * before that test ran.
     */
    private final Locale locale = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(locale);
    }

    private static String text(MovieDetailsActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The details screen of a movie, once its details, credits and similar movies are in. */
    private static MovieDetailsActivity open(int movieId) throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MovieDetailsActivity.class)
                .putExtra(MovieDetailsActivity.EXTRA_MOVIE_ID, movieId);
        MovieDetailsActivity activity = Robolectric.buildActivity(MovieDetailsActivity.class, intent).setup().get();
        LinearLayout similar = activity.findViewById(R.id.similar_movies_container);
        // && binds tighter than ||, so the wait ends when the error layout is visible, or when
        // director, similar row and title are all filled. This lets the failing id return too.
        await(() -> activity.findViewById(R.id.error_layout).getVisibility() == View.VISIBLE
                || !text(activity, R.id.movie_director).isEmpty() && similar.getChildCount() > 0
                && !text(activity, R.id.movie_title).isEmpty());
        return activity;
    }

    @Test
    public void detailsShowMovieCertificationForCountryCreditsAndSimilar() throws Exception {
        // The locale is set before the activity is built, so the details load sees the UK country
        // and shows its certificate.
        Locale.setDefault(Locale.UK);
        MovieDetailsActivity activity = open(900101);
        assertEquals("Harbor Lights", text(activity, R.id.movie_title));
        assertEquals("\ud83d\udcc5 2019  \u25cf  \u23f1\ufe0f 1h 52m", text(activity, R.id.movie_subtitle));
        assertEquals("\u2b50 7.4/10", text(activity, R.id.movie_rating));
        assertEquals("12A", text(activity, R.id.movie_certification));
        assertEquals("Mara Quell", text(activity, R.id.movie_director));
        assertEquals("Ines Marlow, Tobias Reed, Clara Voss, Ben Okafor", text(activity, R.id.movie_cast));
        assertEquals("Drama, Romance", text(activity, R.id.movie_genres));
        LinearLayout similar = activity.findViewById(R.id.similar_movies_container);
        // Four similar movies are added as child views. The first one's click opens details for
        // its own id.
        assertEquals(4, similar.getChildCount());
        assertEquals("Dust and Echo", ((TextView) similar.getChildAt(0).findViewById(R.id.movie_title)).getText());

        similar.getChildAt(0).performClick();
        assertEquals(900110, shadowOf(activity).getNextStartedActivity().getIntExtra("movie_id", -1));
    }

    @Test
    public void watchlistButtonAddsAndRemoves() throws Exception {
        MovieDetailsActivity activity = open(900104);
        WatchlistDatabaseHelper db = new WatchlistDatabaseHelper(activity);
        // The click writes to the database synchronously, so the helper sees the row straight
        // away.
        activity.findViewById(R.id.watchlist_button).performClick();
        assertEquals("Added to watchlist", ShadowToast.getTextOfLatestToast());
        assertTrue(db.isInWatchlist(900104));

        activity.findViewById(R.id.watchlist_button).performClick();
        assertEquals("Removed from watchlist", ShadowToast.getTextOfLatestToast());
        assertFalse(db.isInWatchlist(900104));
    }

    @Test
    public void playAndDownloadOpenLinksWithTheExtrasItReads() throws Exception {
        MovieDetailsActivity activity = open(900103);
        // Both buttons start LinksActivity with identical movie extras, and only download_mode
        // tells them apart.
        for (int button : new int[]{R.id.play_button, R.id.download_button}) {
            activity.findViewById(button).performClick();
            Intent links = shadowOf(activity).getNextStartedActivity();
            assertEquals(LinksActivity.class.getName(), links.getComponent().getClassName());
            assertEquals(900103, links.getIntExtra("movie_id", -1));
            assertEquals("The Paper Orchard", links.getStringExtra("movie_title"));
            assertEquals("movie", links.getStringExtra("media_type"));
            assertEquals("tt9001003", links.getStringExtra("imdb_id"));
            assertEquals(2016, links.getIntExtra("movie_year", 0));
            assertEquals("https://image.tmdb.org/t/p/w500/900103-poster.png", links.getStringExtra("poster_path"));
            assertEquals(button == R.id.download_button, links.getBooleanExtra("download_mode", false));
        }
    }

    @Test
    public void closingBeforeTheRepliesArriveDrawsNothing() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MovieDetailsActivity.class)
                .putExtra(MovieDetailsActivity.EXTRA_MOVIE_ID, 900101);
        // The activity is created and then destroyed at once, so every load reply arrives after
        // destroy.
        MovieDetailsActivity activity = Robolectric.buildActivity(MovieDetailsActivity.class, intent).create().destroy().get();

        // Reads private fields by reflection to wait until the replies have stored their data. The
        // views must still be empty, so the stored results are not drawn.
        await(() -> ReflectionHelpers.getField(activity, "movieDetails") != null
                && !ReflectionHelpers.<List<?>>getField(activity, "similarMovies").isEmpty());
        assertEquals("", text(activity, R.id.movie_title));
        assertEquals(0, ((LinearLayout) activity.findViewById(R.id.similar_movies_container)).getChildCount());
    }

    @Test
    public void failedDetailsShowErrorAndRetryReloads() throws Exception {
        // This id yields the error state, which open() accepts as finished.
        MovieDetailsActivity activity = open(999999);
        View error = activity.findViewById(R.id.error_layout);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals("Failed to load movie details", text(activity, R.id.error_text));

        activity.findViewById(R.id.retry_button).performClick();
        // The retry click switches to loading synchronously, before any reply comes back. When the
        // retry fails again the error shows and the progress bar hides.
        assertEquals(View.GONE, error.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.loading_progress).getVisibility());
        await(() -> error.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.findViewById(R.id.loading_progress).getVisibility());
    }
}
