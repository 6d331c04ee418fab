package com.app.test;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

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
        assertEquals("river-spirits-1202?ep=2", ((AnimeEpisode) episodes.getItemAtPosition(1)).getEpisodeId());
    }
}
