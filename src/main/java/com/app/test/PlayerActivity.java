/*
 * Plays a stream with failover and records watch progress. onCreate reads the extras into fields
 * and builds the URL list: the fallback list when given, otherwise just stream_url. It registers
 * the error and completion listeners, then calls play for index 0. The error listener advances
 * urlIndex and calls play again, and play takes the user agent at the same index, so the two lists
 * are matched by position. Progress for content_id is read once at start, saved at once, and saved
 * again on every pause; without content_id nothing is stored.
 */
package com.app.test;

import android.media.MediaFormat;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.app.test.database.WatchlistDatabaseHelper;
import com.app.test.utils.Logger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The internal player: plays stream_url (then each fallback URL in turn when one fails) in a
 * VideoView with the stream's headers and subtitles, and keeps the position of content_id in the
 * watch history so a later start resumes there.
 */
public class PlayerActivity extends AppCompatActivity {

    private static final String TAG = "PlayerActivity";
    /**
     * Optional list that replaces stream_url as the sources; its index 0 plays first.
     */
    public static final String EXTRA_FALLBACK_STREAM_URLS = "EXTRA_FALLBACK_STREAM_URLS";
    /**
     * Matched to the URL list by position: entry i is the user agent for URL i.
     */
    public static final String EXTRA_FALLBACK_USER_AGENTS = "EXTRA_FALLBACK_USER_AGENTS";

    private VideoView videoView;
    private List<String> streamUrls;
    private List<String> userAgents;
    /**
     * play edits this map for each source, so it holds the headers of the most recent source.
     */
    private final Map<String, String> headers = new HashMap<>();
    /**
     * Index into streamUrls of the source now playing; it only grows.
     */
    private int urlIndex = 0;

    private String title;
    private String contentId;
    private String contentType;
    private String posterPath;
    private int season;
    private int episode;
    private String animeId;
    /**
     * Boxed so that a missing extra stays null rather than 0.
     */
    private Integer pkId;
    private String linksUrl;
    /**
     * Milliseconds, as VideoView reports them; both start from the saved progress and keep their
     * value while the view reports 0.
     */
    private long position;
    private long duration;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);
        videoView = findViewById(R.id.video_view);

        String streamUrl = getIntent().getStringExtra("stream_url");
        if (streamUrl == null || streamUrl.isEmpty()) {
            Toast.makeText(this, "No stream to play", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        streamUrls = getIntent().getStringArrayListExtra(EXTRA_FALLBACK_STREAM_URLS);
        // stream_url itself becomes the single source only when no fallback list is given.
        if (streamUrls == null || streamUrls.isEmpty()) {
            streamUrls = new ArrayList<>();
            streamUrls.add(streamUrl);
        }
        userAgents = getIntent().getStringArrayListExtra(EXTRA_FALLBACK_USER_AGENTS);
        Bundle headerBundle = getIntent().getBundleExtra("stream_headers");
        if (headerBundle != null) {
            // Only string values are kept; getString gives null for a key that holds another type.
            for (String key : headerBundle.keySet()) {
                headers.put(key, headerBundle.getString(key));
            }
        }
        title = getIntent().getStringExtra("stream_title");
        contentId = getIntent().getStringExtra("content_id");
        contentType = getIntent().getStringExtra("content_type");
        posterPath = getIntent().getStringExtra("poster_path");
        season = getIntent().getIntExtra("season", 0);
        episode = getIntent().getIntExtra("episode", 0);
        animeId = getIntent().getStringExtra("anime_id");
        // The hasExtra check lets a missing id stay null instead of becoming 0.
        pkId = getIntent().hasExtra("live_tv_pk_id") ? getIntent().getIntExtra("live_tv_pk_id", 0) : null;
        linksUrl = getIntent().getStringExtra("live_tv_links_url");
        // A channel with no links URL (Pluto TV, IPTV Org) is replayed from History by its stream URL.
        if (linksUrl == null && "livetv".equals(contentType)) linksUrl = streamUrl;
        Logger.d(TAG, "Playing " + streamUrl + " (" + getIntent().getStringExtra("stream_type") + ")");

        MediaController controller = new MediaController(this);
        controller.setAnchorView(videoView);
        videoView.setMediaController(controller);
        videoView.setOnErrorListener((mp, what, extra) -> {
            // Example: with three URLs, a failure at index 0 moves to 1, a failure at 1 moves to
            // 2, and a failure at 2 shows the toast.
            if (urlIndex + 1 < streamUrls.size()) {
                urlIndex++;
                Logger.w(TAG, "Stream failed, trying source " + (urlIndex + 1));
                play();
                // setVideoURI resets the view, so playback has to be started again.
                videoView.start();
            } else {
                Toast.makeText(this, "Unable to play this stream", Toast.LENGTH_LONG).show();
            }
            // Returning true marks the error as handled, so VideoView shows no error dialog of its
            // own and does not call the completion listener.
            return true;
        });
        // Reaching the end of the stream closes the player.
        videoView.setOnCompletionListener(mp -> finish());

        play();
        // The subtitle requests copy the headers as they stand after the first play, so they carry
        // the first source's user agent.
        loadSubtitles(getIntent().getStringExtra("stream_subtitles"));

        if (contentId != null) {
            WatchlistDatabaseHelper db = new WatchlistDatabaseHelper(this);
            // Read once; the database is closed right after.
            WatchlistDatabaseHelper.WatchProgress saved = db.getWatchProgress(contentId);
            db.close();
            if (saved != null) {
                position = saved.position;
                duration = saved.duration;
            }
            if (position > 0) {
                // seekTo takes an int of milliseconds, so the saved long is narrowed.
                videoView.seekTo((int) position);
            }
            // Writes an entry at once, before playback starts, using the loaded values or zeros.
            saveProgress();
        }
        videoView.start();
    }

    /** Opens the current URL; a fallback's own user agent replaces the one in the headers. */
    private void play() {
        // With no entry at this index, the previous user agent stays in the headers; a null or
        // empty entry removes it.
        if (userAgents != null && urlIndex < userAgents.size()) {
            String userAgent = userAgents.get(urlIndex);
            if (userAgent != null && !userAgent.isEmpty()) {
                headers.put("User-Agent", userAgent);
            } else {
                headers.remove("User-Agent");
            }
        }
        // Passes a copy so later edits to headers do not reach this request.
        videoView.setVideoURI(Uri.parse(streamUrls.get(urlIndex)), new HashMap<>(headers));
    }

    /** Fetches each "lang:url" of the ';'-separated list and hands it to the VideoView. */
    private void loadSubtitles(String subtitles) {
        if (subtitles == null || subtitles.isEmpty()) return;
        // Copied on the main thread before the background thread reads it.
        Map<String, String> requestHeaders = new HashMap<>(headers);
        new Thread(() -> {
            for (String pair : subtitles.split(";")) {
                int colon = pair.indexOf(':');
                if (colon < 0) continue;
                String language = pair.substring(0, colon);
                String url = pair.substring(colon + 1);
                try {
                    byte[] data = download(url, requestHeaders);
                    // A URL containing ".srt" anywhere is treated as SubRip; every other URL is
                    // treated as WebVTT.
                    String mime = url.toLowerCase().contains(".srt") ? "application/x-subrip" : "text/vtt";
                    MediaFormat format = MediaFormat.createSubtitleFormat(mime, language);
                    // addSubtitleSource runs on the UI thread; a failed pair is only logged and
                    // the loop goes on.
                    runOnUiThread(() -> videoView.addSubtitleSource(new ByteArrayInputStream(data), format));
                } catch (Exception e) {
                    Logger.e(TAG, "Subtitle failed: " + url, e);
                }
            }
        }).start();
    }

    private static byte[] download(String url, Map<String, String> requestHeaders) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        for (Map.Entry<String, String> header : requestHeaders.entrySet()) {
            connection.setRequestProperty(header.getKey(), header.getValue());
        }
        // An HTTP error status makes getInputStream throw, and loadSubtitles then logs and skips
        // that subtitle.
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // read returns -1 at the end of the stream, which stops the loop.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            connection.disconnect();
        }
    }

    /** Writes the position and duration of content_id; before playback starts they read 0 and the saved ones stay. */
    private void saveProgress() {
        // A reading of 0 or less keeps the previous value, so saved progress is not wiped before
        // playback begins.
        if (videoView.getCurrentPosition() > 0) position = videoView.getCurrentPosition();
        if (videoView.getDuration() > 0) duration = videoView.getDuration();
        WatchlistDatabaseHelper db = new WatchlistDatabaseHelper(this);
        db.saveWatchProgress(contentId, contentType, title, posterPath, season, episode, position,
                duration, animeId, pkId, linksUrl);
        db.close();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only content with an id saves progress and is paused here.
        if (videoView != null && contentId != null) {
            saveProgress();
            videoView.pause();
        }
    }
}
