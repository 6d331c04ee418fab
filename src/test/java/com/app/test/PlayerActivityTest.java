/*
 * Checks that PlayerActivity records playback in watch history and uses its fallback streams.
 * Leaving the player saves position and duration, and reopening the same content seeks back there.
 * A stream error moves to the next fallback URL along with its matching user agent, and the live
 * TV pk id and links URL are kept in history. intent() builds the shared extras, and lastWatched()
 * reads back the first history row of a type.
 */
package com.app.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.VideoView;

import com.app.test.database.WatchlistDatabaseHelper;
import com.app.test.database.WatchlistDatabaseHelper.WatchProgress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PlayerActivityTest {

    private static Intent intent(String contentId, String type) {
        // Every intent uses the same stream URL and title, with season and episode 0. Only the
        // content id and type change between tests.
        return new Intent(RuntimeEnvironment.getApplication(), PlayerActivity.class)
                .putExtra("stream_url", "https://media.example/a.m3u8").putExtra("stream_title", "Title")
                .putExtra("content_id", contentId).putExtra("content_type", type)
                .putExtra("season", 0).putExtra("episode", 0);
    }

    private static WatchProgress lastWatched(String type) {
        WatchlistDatabaseHelper db = new WatchlistDatabaseHelper(RuntimeEnvironment.getApplication());
        // Takes the first row for the type. Each test writes only one row of its type.
        WatchProgress row = db.getWatchHistory(type, 20).get(0);
        db.close();
        return row;
    }

    @Test
    public void savesPositionOnPauseAndResumesThere() {
        ActivityController<PlayerActivity> first = Robolectric.buildActivity(PlayerActivity.class,
                intent("movie_42", "movie")).setup();
        VideoView video = first.get().findViewById(R.id.video_view);
        // The duration is set to 5,400,000 ms (90 minutes) and the position to 61,000 ms. Pausing,
        // stopping and destroying then stores both values.
        shadowOf(video).setDuration(5_400_000);
        video.seekTo(61_000);
        first.pause().stop().destroy();
        WatchProgress row = lastWatched("movie");
        assertEquals("movie_42", row.contentId);
        assertEquals(61_000, row.position);
        assertEquals(5_400_000, row.duration);

        PlayerActivity second = Robolectric.buildActivity(PlayerActivity.class, intent("movie_42", "movie"))
                .setup().get();
        // A new activity for the same content id reads the saved row and seeks back to 61,000 ms.
        assertEquals(61_000, ((VideoView) second.findViewById(R.id.video_view)).getCurrentPosition());
    }

    @Test
    public void failedStreamMovesToNextFallbackWithItsUserAgent() {
        Bundle headers = new Bundle();
        headers.putString("User-Agent", "UA-1");
        Intent intent = intent("livetv_News", "livetv").putExtra("stream_headers", headers)
                .putExtra("live_tv_pk_id", Integer.valueOf(7)).putExtra("live_tv_links_url", "tvnow.to/api/pk/7")
                .putStringArrayListExtra(PlayerActivity.EXTRA_FALLBACK_STREAM_URLS, new ArrayList<>(Arrays.asList(
                        "https://media.example/a.m3u8", "https://media.example/b.m3u8")))
                .putStringArrayListExtra(PlayerActivity.EXTRA_FALLBACK_USER_AGENTS, new ArrayList<>(Arrays.asList(
                        "UA-1", "UA-2")));
        VideoView video = Robolectric.buildActivity(PlayerActivity.class, intent).setup().get()
                .findViewById(R.id.video_view);
        // The header map that VideoView received with the URI is read by reflection. The first URL
        // is paired with UA-1, the first entry of the user-agent list.
        assertEquals("UA-1", ReflectionHelpers.<Map<String, String>>getField(video, "mHeaders").get("User-Agent"));

        video.stopPlayback(); // as VideoView does when its stream fails
        // Firing the error listener makes the activity move to fallback index 1. The URI becomes
        // the second URL, playback restarts, and the user agent becomes UA-2.
        shadowOf(video).getOnErrorListener().onError(null, 1, 0);
        assertEquals(Uri.parse("https://media.example/b.m3u8"), ReflectionHelpers.getField(video, "mUri"));
        assertTrue(video.isPlaying());
        assertEquals("UA-2", ReflectionHelpers.<Map<String, String>>getField(video, "mHeaders").get("User-Agent"));
        WatchProgress row = lastWatched("livetv");
        // The pk id and links URL extras end up in the live TV history row.
        assertEquals(Integer.valueOf(7), row.pkId);
        assertEquals("tvnow.to/api/pk/7", row.linksUrl);
    }
}
