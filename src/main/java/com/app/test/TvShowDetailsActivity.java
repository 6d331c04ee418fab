/*
 * Loads a TV show's details, content rating and IMDb id in parallel and fills the header views. It
 * then drives a two-level picker: setting the season adapter selects the first season, and that
 * selection loads the season's episodes into the episode spinner. The chosen season and episode,
 * the show's fields and any IMDb id go as extras to LinksActivity, for play or download. Every
 * request passes through load, which hands a non-null body to a callback. The fields tvShow,
 * season and imdbId fill in asynchronously and may still be null when a button is pressed.
 */
package com.app.test;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.app.test.api.ApiClient;
import com.app.test.api.TMDBApiService;
import com.app.test.models.ExternalIds;
import com.app.test.models.TvContentRatingsResponse;
import com.app.test.models.TvShow;
import com.app.test.utils.Logger;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;

import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * A show's details, its content rating for the device's country and its seasons and episodes to
 * choose from; Play and Download open LinksActivity for the chosen episode. Opened with tv_show_id
 * and, optionally, tv_show_name (history rows have only the id).
 */
public class TvShowDetailsActivity extends AppCompatActivity {
    private static final String TAG = "TvShowDetailsActivity";

    public static final String EXTRA_TV_SHOW_ID = "tv_show_id";
    public static final String EXTRA_TV_SHOW_NAME = "tv_show_name";

    private static final String API_KEY = "YOUR_TMDB_API_KEY";

    private int tvShowId;
    private TvShow tvShow;
    /**
     * Set by the external-ids request. It stays null if that request fails, and then no imdb_id
     * extra is sent.
     */
    private String imdbId;
    /** The season whose episodes the episode picker holds, or null before one has loaded. */
    private TvShow.Season season;

    private ImageView backdropImage;
    private ImageView posterImage;
    private TextView titleText;
    private TextView subtitleText;
    private TextView certificationText;
    private TextView ratingText;
    private TextView genresText;
    private TextView overviewText;
    private Spinner seasonSpinner;
    private Spinner episodeSpinner;
    private ProgressBar loadingBar;
    private View errorLayout;
    private TextView errorMessage;

    private TMDBApiService apiService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tv_show_details);

        // -1 is the default when the extra is absent and counts as invalid. The activity closes
        // before any views or requests are set up.
        tvShowId = getIntent().getIntExtra(EXTRA_TV_SHOW_ID, -1);
        String name = getIntent().getStringExtra(EXTRA_TV_SHOW_NAME);
        if (tvShowId == -1) {
            Toast.makeText(this, "Invalid TV show ID", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // The name extra only sets a provisional title; updateDetailsUI replaces it with the
        // loaded name.
        if (name != null) {
            setTitle(name);
        }

        initializeViews();
        apiService = ApiClient.getApiService();
        loadTvShowData();
    }

    private void initializeViews() {
        backdropImage = findViewById(R.id.background_image);
        posterImage = findViewById(R.id.tv_poster);
        titleText = findViewById(R.id.tv_title);
        subtitleText = findViewById(R.id.tv_subtitle);
        certificationText = findViewById(R.id.tv_certification);
        ratingText = findViewById(R.id.tv_rating);
        genresText = findViewById(R.id.tv_genres);
        overviewText = findViewById(R.id.tv_overview);
        seasonSpinner = findViewById(R.id.season_spinner);
        episodeSpinner = findViewById(R.id.episode_spinner);
        loadingBar = findViewById(R.id.loading_progress);
        errorLayout = findViewById(R.id.error_layout);
        errorMessage = findViewById(R.id.error_text);

        findViewById(R.id.back_button).setOnClickListener(v -> finish());
        findViewById(R.id.play_button).setOnClickListener(v -> openLinks(false));
        findViewById(R.id.download_button).setOnClickListener(v -> openLinks(true));
        // Retry reruns all three requests, not only the details one.
        findViewById(R.id.retry_button).setOnClickListener(v -> loadTvShowData());
        seasonSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // This fires on every selection, including the automatic first one when an adapter
                // is set. So each season change starts a new request for its episodes.
                loadSeason(((TvShow.Season) parent.getItemAtPosition(position)).getSeasonNumber());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * The three requests run at once. Only the details request drives the loading and error
     * states; the rating and the IMDb id are left out when theirs fail.
     */
    private void loadTvShowData() {
        // Resetting both views here lets a retry start again from the loading state.
        loadingBar.setVisibility(View.VISIBLE);
        errorLayout.setVisibility(View.GONE);
        load(apiService.getTvShowDetails(tvShowId, API_KEY), "TV show details", true, details -> {
            tvShow = details;
            updateDetailsUI();
        });
        load(apiService.getTvContentRatings(tvShowId, API_KEY), "content rating", false, ratings -> {
            String rating = getRatingByLocale(ratings);
            // A null rating clears the text and hides the view.
            certificationText.setText(rating);
            certificationText.setVisibility(rating != null ? View.VISIBLE : View.GONE);
        });
        load(apiService.getTvExternalIds(tvShowId, API_KEY), "external ids", false,
                (ExternalIds ids) -> imdbId = ids.getImdbId());
    }

    private void loadSeason(int seasonNumber) {
        // A failed season request is only logged and leaves season and the episode picker as they
        // were.
        load(apiService.getTvSeasonDetails(tvShowId, seasonNumber, API_KEY), "season " + seasonNumber, false,
                loaded -> {
                    season = loaded;
                    episodeSpinner.setAdapter(pickerAdapter(loaded.getEpisodes()));
                });
    }

    /** Enqueues call; a failure is logged and, for a required call, shown with Retry. */
    private <T> void load(Call<T> call, String what, boolean required, Consumer<T> onLoaded) {
        call.enqueue(new Callback<T>() {
            @Override
            public void onResponse(Call<T> call, Response<T> response) {
                // A successful status with an empty body counts as a failure, so onLoaded never
                // receives null.
                if (response.isSuccessful() && response.body() != null) {
                    onLoaded.accept(response.body());
                } else {
                    Logger.e(TAG, "Failed to load " + what + ": " + response.code());
                    // Optional requests fail without any message to the user; only the log records
                    // them.
                    if (required) showError("Failed to load " + what);
                }
            }

            @Override
            public void onFailure(Call<T> call, Throwable t) {
                Logger.e(TAG, "Error loading " + what, t);
                // onFailure covers transport errors such as no connection, where there is no HTTP
                // code to log.
                if (required) showError("Network error. Please check your connection.");
            }
        });
    }

    private void updateDetailsUI() {
        Glide.with(this).load(tvShow.getFullBackdropPath()).centerCrop().into(backdropImage);
        Glide.with(this).load(tvShow.getFullPosterPath()).transform(new RoundedCorners(16)).into(posterImage);
        titleText.setText(tvShow.getName());
        int year = tvShow.getFirstAirYear();
        // The count is the size of the season list. For example, 1 gives "1 season" and 3 gives "3
        // seasons". A year of 0 or below shows N/A.
        int seasons = tvShow.getSeasons().size();
        subtitleText.setText("\ud83d\udcc5 " + (year > 0 ? String.valueOf(year) : "N/A") + "  \u25cf  "
                + seasons + (seasons == 1 ? " season" : " seasons"));
        ratingText.setText("\u2b50 " + tvShow.getFormattedRating() + " (" + tvShow.getVoteCount() + " votes)");
        genresText.setText(tvShow.getGenresString());
        overviewText.setText(tvShow.getOverview());
        setTitle(tvShow.getName());
        // Selecting the first season loads its episodes.
        seasonSpinner.setAdapter(pickerAdapter(tvShow.getSeasons()));
        // The loading bar is hidden only once details arrive; the optional requests never touch
        // it.
        loadingBar.setVisibility(View.GONE);
    }

    private <T> ArrayAdapter<T> pickerAdapter(List<T> items) {
        // Used by both spinners. Each item is drawn through its toString, as ArrayAdapter does for
        // a plain text row.
        ArrayAdapter<T> adapter = new ArrayAdapter<>(this, R.layout.spinner_item, items);
        adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        return adapter;
    }

    /**
     * The rating of the device's country: GB (or UK) and DE take their own and then the US one;
     * elsewhere US, then GB, then DE. Null when none of them is rated.
     */
    private String getRatingByLocale(TvContentRatingsResponse ratings) {
        // Example: a German device gives "de", so DE is tried and then US. A French device gives
        // "fr" and falls through to US, GB, DE. The first non-empty certification wins.
        String country = Locale.getDefault().getCountry().toLowerCase();
        String[] order = "gb".equals(country) || "uk".equals(country) ? new String[]{"GB", "US"}
                : "de".equals(country) ? new String[]{"DE", "US"} : new String[]{"US", "GB", "DE"};
        for (String code : order) {
            String rating = ratings.getCertification(code);
            if (rating != null && !rating.isEmpty()) return rating;
        }
        return null;
    }

    /** Opens LinksActivity for the chosen episode, to play it or, with download, to download it. */
    private void openLinks(boolean download) {
        Object episode = episodeSpinner.getSelectedItem();
        // Any of the three may still be null while requests are in flight or after one has failed.
        if (tvShow == null || season == null || episode == null) {
            Toast.makeText(this, "Choose an episode first", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(this, LinksActivity.class);
        // The movie_ extra keys are reused for a show, with media_type "tv" marking it as one.
        intent.putExtra("movie_id", tvShowId);
        intent.putExtra("movie_title", tvShow.getName());
        intent.putExtra("poster_path", tvShow.getFullPosterPath());
        intent.putExtra("media_type", "tv");
        intent.putExtra("season", season.getSeasonNumber());
        intent.putExtra("episode", ((TvShow.Episode) episode).getEpisodeNumber());
        intent.putExtra("movie_year", tvShow.getFirstAirYear());
        if (imdbId != null && !imdbId.isEmpty()) {
            intent.putExtra("imdb_id", imdbId);
        }
        if (download) {
            // The flag is set only for download; for play it is left absent.
            intent.putExtra("download_mode", true);
        }
        startActivity(intent);
    }

    /**
     * Reached only for the required details request; the loading bar is hidden first.
     */
    private void showError(String message) {
        loadingBar.setVisibility(View.GONE);
        errorLayout.setVisibility(View.VISIBLE);
        errorMessage.setText(message);
    }
}
