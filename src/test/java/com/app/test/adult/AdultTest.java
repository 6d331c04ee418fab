/*
 * Drives the Adult section of the main screen under Robolectric against fixed server replies. It
 * covers opening the section from the drawer, switching category through the filter dialog,
 * searching, paging by scrolling to the grid's end, and opening a video's details and its stream
 * links. The helpers share the static activity set by open, so open must run before pickCategory.
 * await and awaitCount poll while advancing the main looper, which is where network callbacks
 * land.
 */
package com.app.test.adult;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;

import com.app.test.AdultDetailsActivity;
import com.app.test.LinksActivity;
import com.app.test.MainActivity;
import com.app.test.R;
import com.app.test.adapters.StreamAdapter;
import com.app.test.models.AdultVideo;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.Supplier;

@RunWith(RobolectricTestRunner.class)
public class AdultTest {

    /** Runs the main looper until value gives non-null. */
    private static <T> T await(Supplier<T> value) throws InterruptedException {
        for (int i = 0; i < 100 && value.get() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        return value.get();
    }

    /** Waits until the grid shows count videos. */
    private static void awaitCount(GridView grid, int count) throws InterruptedException {
        // The wait ends only when the count matches exactly, so a grid that skips past count fails
        // the same way as a timeout.
        assertNotNull("grid shows " + grid.getCount() + " videos, not " + count,
                await(() -> grid.getCount() == count ? grid : null));
    }

    private static String title(GridView grid, int position) {
        return ((AdultVideo) grid.getItemAtPosition(position)).getTitle();
    }

    /**
     * Assigned by each open call and read by pickCategory and the tests; every test builds a fresh
     * activity, so no screen carries over between them.
     */
    private static MainActivity activity;

    /** Opens the Adult screen from the drawer; it shows the first category, "Outdoor". */
    private static GridView open() throws InterruptedException {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_adult, 0);
        // Idling applies the fragment transaction that the drawer item queued, so the grid exists
        // before findViewById looks for it.
        shadowOf(Looper.getMainLooper()).idle();
        GridView grid = activity.findViewById(R.id.adult_grid);
        // Four outdoor videos; one title is not mostly ASCII letters and digits and is hidden.
        awaitCount(grid, 3);
        return grid;
    }

    /** Opens the filter dialog, selects the category at position and gives its Apply button. */
    private static Button pickCategory(int position) {
        // Opens the filter through the toolbar menu; idling lets the dialog fragment attach so
        // that it can be found by its tag.
        shadowOf(activity).clickMenuItem(R.id.action_filter);
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("AdultFilterDialog");
        ((Spinner) dialog.getDialog().findViewById(R.id.category_spinner)).setSelection(position);
        // The Apply button is returned unclicked, so the caller decides when the chosen category
        // takes effect.
        return dialog.getDialog().findViewById(R.id.apply_button);
    }

    @Test
    public void categoriesLoadAndFirstCategoryShowsWithoutUnreadableTitles() throws Exception {
        GridView grid = open();
        assertEquals("Placeholder Video One", title(grid, 0));
        assertEquals("Placeholder Video Three", title(grid, 2));
        assertEquals(android.view.View.VISIBLE, grid.getVisibility());
    }

    @Test
    public void otherCategoryLoadsAndScrollingAddsItsNextPage() throws Exception {
        GridView grid = open();
        shadowOf(activity).clickMenuItem(R.id.action_filter);
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("AdultFilterDialog");
        Spinner spinner = dialog.getDialog().findViewById(R.id.category_spinner);
        // Spinner position 0 is the category shown on open; position 1 is the other category,
        // applied below.
        assertEquals("Outdoor", spinner.getSelectedItem());
        spinner.setSelection(1);
        ((Button) dialog.getDialog().findViewById(R.id.apply_button)).performClick();

        // 33 home videos: a full first page of 30, then the last 3 once the grid nears its end.
        awaitCount(grid, 30);
        assertEquals("Placeholder Video 4", title(grid, 0));
        // Selecting position 29, the last of the 30 loaded items, brings the grid to its end,
        // which makes it ask for the next page.
        grid.setSelection(29);
        awaitCount(grid, 33);
        assertEquals("Placeholder Video 36", title(grid, 32));
    }

    @Test
    public void searchShowsWhatMatches() throws Exception {
        GridView grid = open();
        MenuItem item = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search);
        item.expandActionView();
        ((SearchView) item.getActionView()).setQuery("video two", true);
        awaitCount(grid, 1);
        assertEquals("Placeholder Video Two", title(grid, 0));
        assertEquals("Found 1 video", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void scrollingSearchResultsAddsTheSearchsNextPage() throws Exception {
        GridView grid = open();
        MenuItem item = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search);
        item.expandActionView();
        ((SearchView) item.getActionView()).setQuery("placeholder", true);
        // 36 titles match: a full first page of 30, then the last 6 once the grid nears its end.
        awaitCount(grid, 30);
        grid.setSelection(29);
        awaitCount(grid, 36);
        assertEquals("Placeholder Video 36", title(grid, 35));
    }

    @Test
    public void categoryPickedWhileAPageLoadsShowsThatCategory() throws Exception {
        GridView grid = open();
        pickCategory(1).performClick();
        awaitCount(grid, 30);
        // Selects the first category in the dialog but holds off applying it, so the switch can
        // happen while the second category's next page is still in flight.
        Button apply = pickCategory(0);
        grid.setSelection(29); // asks for Home Video's second page
        // Idling lets the page request start before the switch.
        shadowOf(Looper.getMainLooper()).idle();
        apply.performClick();
        // Exactly 3 items, headed by the first category's first title, means the page requested
        // before the switch was not added to the new list.
        awaitCount(grid, 3);
        assertEquals("Placeholder Video One", title(grid, 0));
    }

    @Test
    public void detailsOpenFromTheGridAndPlayFindsEpornersStreams() throws Exception {
        GridView grid = open();
        // performItemClick takes position 1 and id 1; no item view is passed.
        grid.performItemClick(null, 1, 1);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(AdultDetailsActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("pz7Hn4Wc6Jb", opened.getStringExtra("video_id"));
        assertEquals("Placeholder Video Two", opened.getStringExtra("video_title"));

        // History opens it with the id alone; the title comes from the lookup.
        opened.removeExtra("video_title");
        // With only video_id left, the title shown must come from the details lookup, which is why
        // await polls for it.
        AdultDetailsActivity details = Robolectric.buildActivity(AdultDetailsActivity.class, opened).setup().get();
        TextView title = details.findViewById(R.id.adult_title);
        assertEquals("Placeholder Video Two", await(() -> title.getText().length() > 0 ? title.getText().toString() : null));
        assertEquals("outdoor", ((TextView) details.findViewById(R.id.adult_keywords)).getText().toString());

        details.findViewById(R.id.download_button).performClick();
        // Download opens a screen flagged with download_mode true, while the play intent below
        // must not carry that extra at all.
        assertEquals(true, shadowOf(details).getNextStartedActivity().getBooleanExtra("download_mode", false));
        details.findViewById(R.id.play_button).performClick();
        Intent play = shadowOf(details).getNextStartedActivity();
        assertEquals(LinksActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("adult", play.getStringExtra("media_type"));
        assertEquals("Placeholder Video Two", play.getStringExtra("movie_title"));
        assertEquals("https://api.media-host.example/thumbs/pz7Hn4Wc6Jb.png", play.getStringExtra("poster_path"));
        assertEquals(false, play.hasExtra("download_mode"));

        LinksActivity links = Robolectric.buildActivity(LinksActivity.class, play).setup().get();
        GridView streams = links.findViewById(R.id.streams_grid);
        // The streams grid turning visible marks the lookup as done. All three found streams must
        // then share one provider and the video's URL prefix.
        assertNotNull(await(() -> streams.getVisibility() == android.view.View.VISIBLE ? streams : null));
        StreamAdapter found = (StreamAdapter) streams.getAdapter();
        assertEquals(3, found.getCount());
        for (int i = 0; i < found.getCount(); i++) {
            assertEquals("Eporner", found.getItem(i).getProvider());
            assertTrue(found.getItem(i).getUrl().startsWith("https://media.example/eporner/pz7Hn4Wc6Jb/"));
        }
    }
}
