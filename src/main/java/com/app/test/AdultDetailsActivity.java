/*
 * Looks up one video by id and passes the loaded video on to the stream picker. onCreate reads the
 * extras, wires the two buttons and then calls loadVideo. loadVideo fetches the query URL with
 * OkHttp off the main thread, then parses and shows the reply on the UI thread through showVideo.
 * The video field is the shared state: it stays null until showVideo runs, and openLinks refuses
 * to start LinksActivity until then, so both buttons work only after a successful lookup.
 */
package com.app.test;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.app.test.models.AdultSearchResponse;
import com.app.test.models.AdultVideo;
import com.app.test.utils.Logger;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * One video: thumbnail, title, length, views, rating, date and keywords. Opened with "video_id"
 * and "video_title" from the Adult screen, and with "video_id" alone from History, so the title
 * comes from the video once it is looked up by its id on the same API as the Adult screen. Play and
 * Download open LinksActivity for the video's streams.
 */
public class AdultDetailsActivity extends AppCompatActivity {
    private static final String TAG = "AdultDetailsActivity";
    /**
     * The id is appended URL-encoded, followed by fixed parameters that ask for a big thumbnail
     * and a JSON reply.
     */
    private static final String VIDEO_URL = "https://api.media-host.example/api/?id=";

    private String videoId;
    /**
     * Set only by showVideo; null means the lookup has not succeeded yet, which openLinks checks.
     */
    private AdultVideo video;
    private TextView infoText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_adult_details);
        videoId = getIntent().getStringExtra("video_id");
        // Null when opened from History; the title view then stays empty until showVideo fills it.
        String title = getIntent().getStringExtra("video_title");
        ((TextView) findViewById(R.id.adult_title)).setText(title);
        infoText = findViewById(R.id.adult_info);
        // Stays until the lookup ends and is replaced by the details, "Video not found" or the
        // failure message.
        infoText.setText("Loading...");
        findViewById(R.id.play_button).setOnClickListener(v -> openLinks(false));
        findViewById(R.id.download_button).setOnClickListener(v -> openLinks(true));
        // Called last so infoText and both listeners exist before any reply can arrive.
        loadVideo();
    }

    private void loadVideo() {
        String url;
        try {
            // Example: id "abc 1" is encoded as "abc+1", giving
            // ...?id=abc+1&thumbsize=big&format=json.
            url = VIDEO_URL + URLEncoder.encode(String.valueOf(videoId), "UTF-8") + "&thumbsize=big&format=json";
        } catch (IOException e) {
            return;
        }
        // enqueue runs the call on OkHttp's own thread, so every view change below goes through
        // runOnUiThread.
        new OkHttpClient().newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Logger.e(TAG, "Video lookup failed", e);
                runOnUiThread(() -> infoText.setText("Failed to load video: " + e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read here on the network thread because string() blocks. A non-2xx
                // status or a missing body becomes null, which ends as "Video not found".
                String json = response.isSuccessful() && response.body() != null ? response.body().string() : null;
                runOnUiThread(() -> {
                    // Same reply as the Adult screen's lists: an array whose first element holds the videos.
                    AdultSearchResponse[] replies = json == null ? null : new Gson().fromJson(json, AdultSearchResponse[].class);
                    List<AdultVideo> videos = replies != null && replies.length > 0 ? replies[0].getVideos() : null;
                    if (videos == null || videos.isEmpty()) {
                        infoText.setText("Video not found");
                    } else {
                        // Only the first video of the list is used.
                        showVideo(videos.get(0));
                    }
                });
            }
        });
    }

    private void showVideo(AdultVideo found) {
        video = found;
        // Sets the action bar title as well as the title view, which covers the History case where
        // no title came in the intent.
        setTitle(video.getTitle());
        ((TextView) findViewById(R.id.adult_title)).setText(video.getTitle());
        // Fields are joined with " · ", as in "<length> · <views> views · rated <rate> · <added>".
        infoText.setText(video.getLengthMin() + " · " + video.getViews() + " views · rated " + video.getRate()
                + " · " + video.getAdded());
        ((TextView) findViewById(R.id.adult_keywords)).setText(video.getKeywords());
        // Glide loads the image asynchronously and ties the request to this activity's lifecycle.
        Glide.with(this).load(video.getPosterUrl()).into((ImageView) findViewById(R.id.adult_thumb));
    }

    private void openLinks(boolean download) {
        // The buttons are live from onCreate, but the lookup may still be running or may have
        // failed.
        if (video == null) {
            Toast.makeText(this, "Video details not loaded", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(this, LinksActivity.class);
        intent.putExtra("media_type", "adult");
        // Passes the id from the intent, not one read from the video.
        intent.putExtra("video_id", videoId);
        intent.putExtra("movie_title", video.getTitle());
        intent.putExtra("poster_path", video.getPosterUrl());
        if (download) {
            // Added only for Download; Play leaves the extra out.
            intent.putExtra("download_mode", true);
        }
        startActivity(intent);
    }
}
