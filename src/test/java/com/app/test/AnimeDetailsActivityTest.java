/*
 * Robolectric tests for the anime details screen: it is opened by anime id alone, must show the
 * loaded title, info line, status and episode list, and must pass an episode on to LinksActivity.
 * The shared open helper builds the activity and polls until both the title and the episode list
 * are filled, so each test starts from loaded data. The second test then hands the started intent
 * straight to a new LinksActivity and waits for its stream grid, so the episode extras are checked
 * end to end.
 */
package com.app.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.app.test.adapters.StreamAdapter;
import com.app.test.models.AnimeEpisode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AnimeDetailsActivityTest {

    /** Opens the details as History does, with the anime id alone, and waits for the episodes. */
    private static AnimeDetailsActivity open(String animeId) throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AnimeDetailsActivity.class)
                .putExtra("anime_id", animeId);
        AnimeDetailsActivity activity = Robolectric.buildActivity(AnimeDetailsActivity.class, intent).setup().get();
        TextView title = activity.findViewById(R.id.anime_title);
        ListView episodes = activity.findViewById(R.id.episodes_list);
        // Loading ends off the main thread, so each round sleeps real time and then runs up to 100
        // ms of queued main-looper work; after 50 rounds (about 5 s of sleep) it returns whatever
        // was reached and leaves the asserts to report it.
        for (int i = 0; i < 50 && (episodes.getCount() == 0 || title.length() == 0); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        return activity;
    }

    @Test
    public void detailsListTheEpisodes() throws Exception {
        AnimeDetailsActivity activity = open("river-spirits-1202");
        assertEquals("River Spirits", ((TextView) activity.findViewById(R.id.anime_title)).getText().toString());
        assertEquals("OVA · 4 EP · PG\nFantasy, Slice of Life",
                ((TextView) activity.findViewById(R.id.anime_info)).getText().toString());
        assertEquals("4 episodes", ((TextView) activity.findViewById(R.id.anime_status)).getText().toString());
        ListView episodes = activity.findViewById(R.id.episodes_list);
        assertEquals(4, episodes.getCount());
        // Position 1 is the second episode, so its id is the anime id followed by ?ep=2.
        assertEquals("river-spirits-1202?ep=2", ((AnimeEpisode) episodes.getItemAtPosition(1)).getEpisodeId());
    }

    @Test
    public void playingAnEpisodeOpensLinksWhoseSearchReachesHiAnime() throws Exception {
        AnimeDetailsActivity activity = open("sky-lantern-1201");
        ListView episodes = activity.findViewById(R.id.episodes_list);
        // The download icon lives inside a row, so row 0 is built through the adapter and the icon
        // is clicked there; that start must carry download_mode true, unlike the plain row tap
        // below.
        episodes.getAdapter().getView(0, null, episodes).findViewById(R.id.episode_download).performClick();
        assertTrue(shadowOf(activity).getNextStartedActivity().getBooleanExtra("download_mode", false));

        // Tapping position 2 opens the third episode, hence ep=3 and episode_number 3 in the
        // extras.
        episodes.performItemClick(null, 2, 2);
        Intent links = shadowOf(activity).getNextStartedActivity();
        assertEquals(LinksActivity.class.getName(), links.getComponent().getClassName());
        assertFalse(links.hasExtra("download_mode"));
        assertEquals("anime", links.getStringExtra("media_type"));
        assertEquals("sky-lantern-1201?ep=3", links.getStringExtra("episode_id"));
        assertEquals(3, links.getIntExtra("episode_number", -1));
        assertEquals("Sky Lantern", links.getStringExtra("movie_title"));
        assertEquals("sky-lantern-1201", links.getStringExtra("anime_id"));
        assertEquals("https://media.example/anime/sky-lantern-1201.jpg", links.getStringExtra("poster_path"));

        LinksActivity search = Robolectric.buildActivity(LinksActivity.class, links).setup().get();
        GridView grid = search.findViewById(R.id.streams_grid);
        // Up to 300 rounds of 50 ms sleep plus 100 ms of looper time, until the grid turns
        // VISIBLE.
        for (int i = 0; i < 300 && grid.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        StreamAdapter streams = (StreamAdapter) grid.getAdapter();
        boolean hiAnime = false;
        for (int i = 0; i < streams.getCount(); i++) {
            // Provider and exact episode 3 sub.m3u8 URL must match in the same entry; one matching
            // entry is enough to set the flag.
            hiAnime |= "HiAnime".equals(streams.getItem(i).getProvider())
                    && "https://media.example/hianime/sky-lantern-1201/ep-3/sub.m3u8".equals(streams.getItem(i).getUrl());
        }
        // The log text is the failure message, so a failing run shows which sources were checked.
        assertTrue(((TextView) search.findViewById(R.id.log_viewer)).getText().toString(), hiAnime);
    }
}
