/*
 * Loads an anime's details and its episode list with two Retrofit calls started together in
 * onCreate, and turns each episode into a row that opens LinksActivity. Retrofit delivers both
 * callbacks on the main thread, and both write to the same statusText, so whichever finishes last
 * decides what it shows. showDetails updates animeName and posterUrl, which openLinks reads at tap
 * time. A tap before the details arrive therefore sends the intent's name (null from History) and
 * no poster. The episode list is changed in place and redrawn through notifyDataSetChanged.
 */
package com.app.test;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.app.test.api.AnimeApiClient;
import com.app.test.api.AnimeApiService;
import com.app.test.models.AnimeDetails;
import com.app.test.models.AnimeDetailsResponse;
import com.app.test.models.AnimeEpisode;
import com.app.test.models.AnimeEpisodesResponse;
import com.app.test.utils.Logger;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * One anime: poster, name, type, episode count and description, and its episodes. Tapping an
 * episode plays it and its Download button downloads it, both by picking a source in LinksActivity.
 * Opened with "anime_id" and "anime_name" from the Anime screen, and with "anime_id" alone from
 * History, so the name comes from the details once they arrive.
 */
public class AnimeDetailsActivity extends AppCompatActivity {
    private static final String TAG = "AnimeDetailsActivity";

    /**
     * Required; onCreate finishes the screen when it is missing.
     */
    private String animeId;
    /**
     * Starts as the intent's name and is replaced by the name from the details when they give one.
     */
    private String animeName;
    /**
     * Null until showDetails runs.
     */
    private String posterUrl;
    private TextView statusText;
    /**
     * The adapter's backing list; it must be changed in place, not reassigned, because the adapter
     * keeps this reference.
     */
    private final List<AnimeEpisode> episodes = new ArrayList<>();
    private ArrayAdapter<AnimeEpisode> episodeAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_anime_details);
        animeId = getIntent().getStringExtra("anime_id");
        animeName = getIntent().getStringExtra("anime_name");
        // Only the id is checked; a missing name is tolerated because History opens this screen
        // without one.
        if (animeId == null) {
            Toast.makeText(this, "Invalid anime", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        ((TextView) findViewById(R.id.anime_title)).setText(animeName);
        statusText = findViewById(R.id.anime_status);

        ListView list = findViewById(R.id.episodes_list);
        // ArrayAdapter fills episode_title with the item's toString(), which getView then
        // overwrites with the formatted title.
        episodeAdapter = new ArrayAdapter<AnimeEpisode>(this, R.layout.item_anime_episode, R.id.episode_title, episodes) {
            @NonNull
            @Override
            public View getView(int position, View convertView, @NonNull ViewGroup parent) {
                // super.getView inflates or reuses the row and sets the default text.
                View row = super.getView(position, convertView, parent);
                AnimeEpisode episode = getItem(position);
                // Example: episode 3 titled "Arrival" and marked filler shows "EP 3: Arrival
                // (filler)".
                String title = "EP " + episode.getNumber() + ": " + episode.getTitle();
                ((TextView) row.findViewById(R.id.episode_title)).setText(episode.isFiller() ? title + " (filler)" : title);
                // The listener is set again on each bind so that a reused row does not keep an
                // earlier episode's listener.
                row.findViewById(R.id.episode_download).setOnClickListener(v -> openLinks(episode, true));
                return row;
            }
        };
        list.setAdapter(episodeAdapter);
        // A row tap plays; only the Download view inside the row downloads.
        list.setOnItemClickListener((parent, view, position, id) -> openLinks(episodes.get(position), false));

        // The two requests run independently, with no order between their replies.
        AnimeApiService api = AnimeApiClient.getApiService();
        api.getAnimeDetails(animeId).enqueue(new Callback<AnimeDetailsResponse>() {
            @Override
            public void onResponse(Call<AnimeDetailsResponse> call, Response<AnimeDetailsResponse> response) {
                // This response has no isSuccess: status 200 and the info decide.
                AnimeDetailsResponse body = response.body();
                // Every nested level is checked because showDetails dereferences getInfo and its
                // parts without checks.
                if (body != null && body.getStatus() == 200 && body.getData() != null
                        && body.getData().getAnime() != null && body.getData().getAnime().getInfo() != null) {
                    showDetails(body.getData().getAnime());
                } else {
                    statusText.setText("Failed to load anime details");
                }
            }

            @Override
            public void onFailure(Call<AnimeDetailsResponse> call, Throwable t) {
                Logger.e(TAG, "Details error", t);
                statusText.setText("Network error. Please check your connection.");
            }
        });
        api.getAnimeEpisodes(animeId).enqueue(new Callback<AnimeEpisodesResponse>() {
            @Override
            public void onResponse(Call<AnimeEpisodesResponse> call, Response<AnimeEpisodesResponse> response) {
                AnimeEpisodesResponse body = response.body();
                // Unlike the details reply, this one is judged by isSuccess.
                if (body != null && body.isSuccess() && body.getData() != null && body.getData().getEpisodes() != null) {
                    // Replaces the list rather than appending, so a repeated reply does not
                    // duplicate episodes.
                    episodes.clear();
                    episodes.addAll(body.getData().getEpisodes());
                    episodeAdapter.notifyDataSetChanged();
                    // Overwrites any earlier status, including a details failure, when the
                    // episodes arrive later.
                    statusText.setText(getString(R.string.anime_episodes, episodes.size()));
                } else {
                    statusText.setText("Failed to load episodes");
                }
            }

            @Override
            public void onFailure(Call<AnimeEpisodesResponse> call, Throwable t) {
                Logger.e(TAG, "Episodes error", t);
                statusText.setText("Network error. Please check your connection.");
            }
        });
    }

    private void showDetails(AnimeDetails.AnimeInfo anime) {
        AnimeDetails.AnimeInfoDetails info = anime.getInfo();
        // A null name keeps the name from the intent.
        if (info.getName() != null) {
            animeName = info.getName();
            ((TextView) findViewById(R.id.anime_title)).setText(animeName);
        }
        posterUrl = info.getPoster();
        ((TextView) findViewById(R.id.anime_description)).setText(info.getDescription());
        // Builds lines like "TV · 12 EP · PG-13", with the genres on a second line. Each part is
        // skipped when its object is missing, so the result can be just genres or empty.
        StringBuilder line = new StringBuilder();
        AnimeDetails.AnimeStats stats = info.getStats();
        if (stats != null) {
            line.append(stats.getType());
            if (stats.getEpisodes() != null) line.append(" · ").append(stats.getEpisodes().getTotalEpisodes()).append(" EP");
            if (stats.getRating() != null) line.append(" · ").append(stats.getRating());
        }
        if (anime.getMoreInfo() != null && anime.getMoreInfo().getGenres() != null) {
            // Example: genres Action and Drama give "Action, Drama".
            line.append("\n").append(String.join(", ", anime.getMoreInfo().getGenres()));
        }
        ((TextView) findViewById(R.id.anime_info)).setText(line.toString());
        Glide.with(this).load(posterUrl).into((ImageView) findViewById(R.id.anime_poster));
    }

    /** Lets the user pick a source of the episode in LinksActivity, to play or to download it. */
    private void openLinks(AnimeEpisode episode, boolean download) {
        Intent intent = new Intent(this, LinksActivity.class);
        intent.putExtra("media_type", "anime");
        // The episode id and number go along with the anime id and the current name and poster.
        intent.putExtra("episode_id", episode.getEpisodeId());
        intent.putExtra("episode_number", episode.getNumber());
        // Read at tap time, so this is the name from the details once they have arrived.
        intent.putExtra("movie_title", animeName);
        intent.putExtra("poster_path", posterUrl);
        intent.putExtra("anime_id", animeId);
        if (download) {
            intent.putExtra("download_mode", true);
        }
        startActivity(intent);
    }
}
