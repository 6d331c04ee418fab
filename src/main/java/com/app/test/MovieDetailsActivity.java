/*
 * Shows one movie's details screen, given a movie ID in the launching intent. onCreate binds
 * views, builds the Retrofit service, reads watchlist state and wires buttons, then loadMovieData
 * starts four independent requests: details, credits, release dates and similar movies. Their
 * callbacks can arrive in any order, so they share fields: movieCertification may be stored before
 * movieDetails exists and is shown once the details UI is built. Play, download and watchlist
 * actions require movieDetails to be loaded. A similar-movie card starts a new instance of this
 * same activity for that movie.
 */
package com.app.test;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.app.test.api.TMDBApiService;
import com.app.test.database.WatchlistDatabaseHelper;
import com.app.test.models.Credits;
import com.app.test.models.Movie;
import com.app.test.models.MovieDetails;
import com.app.test.models.MovieResponse;
import com.app.test.models.ReleaseDatesResponse;
import com.app.test.utils.Logger;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class MovieDetailsActivity extends AppCompatActivity {
    private static final String TAG = "MovieDetailsActivity";
    
    /**
     * Intent extra keys that callers, including the similar-movie cards below, use to pass the
     * movie to show.
     */
    public static final String EXTRA_MOVIE_ID = "movie_id";
    public static final String EXTRA_MOVIE_TITLE = "movie_title";
    
    private static final String API_KEY = "YOUR_TMDB_API_KEY";
    
    // Movie data
    private int movieId;
    /**
     * Title from the intent, shown as the window title until the details reply replaces it; may be
     * null.
     */
    private String movieTitle;
    /**
     * Null until the details request succeeds; the play, download and watchlist actions all check
     * it before doing anything.
     */
    private MovieDetails movieDetails;
    private Credits movieCredits;
    /**
     * Created once in setupSimilarMovies and refilled in place on each successful similar-movies
     * reply.
     */
    private List<Movie> similarMovies;
    /**
     * Written by the release-dates callback, possibly before movieDetails arrives;
     * updateCertificationUI reads it and falls back to a genre guess when it is null or empty.
     */
    private String movieCertification = null; // Store the fetched certification
    
    // UI Components
    private ImageView backdropImage;
    private ImageView posterImage;
    private TextView titleText;
    private TextView subtitleText;
    private TextView certificationText;
    private TextView ratingText;
    private TextView voteCountText;
    private TextView overviewText;
    private TextView directorText;
    private TextView castText;
    private TextView genresText;
    private Button backButton;
    private Button playButton;
    private Button watchlistButton;
    private Button downloadButton;
    
    private LinearLayout similarMoviesContainer;
    private ProgressBar loadingBar;
    private View errorLayout;
    private TextView errorMessage;
    private Button retryButton;
    
    private WatchlistDatabaseHelper watchlistDb;
    private TMDBApiService apiService;
    
    /**
     * Read from the database once in setupDatabase, then changed only by toggleWatchlist after the
     * database reports success.
     */
    private boolean isInWatchlist = false;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_movie_details);
        
        // Get movie ID from intent
        movieId = getIntent().getIntExtra(EXTRA_MOVIE_ID, -1);
        movieTitle = getIntent().getStringExtra(EXTRA_MOVIE_TITLE);
        
        // -1 is the default passed to getIntExtra, so it means no ID was supplied; finishing and
        // returning here skips every setup step.
        if (movieId == -1) {
            Toast.makeText(this, "Invalid movie ID", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        
        // Order matters: views must be bound before setupDatabase updates the watchlist button and
        // before click listeners are attached, and apiService must exist before loadMovieData
        // enqueues calls.
        initializeViews();
        setupRetrofit();
        setupDatabase();
        setupSimilarMovies();
        setupClickListeners();
        loadMovieData();
    }
    
    private void initializeViews() {
        // Header
        backdropImage = findViewById(R.id.background_image);
        
        // Movie info
        posterImage = findViewById(R.id.movie_poster);
        titleText = findViewById(R.id.movie_title);
        subtitleText = findViewById(R.id.movie_subtitle);
        certificationText = findViewById(R.id.movie_certification);
        ratingText = findViewById(R.id.movie_rating);
        voteCountText = findViewById(R.id.movie_vote_count);
        
        // Movie details
        overviewText = findViewById(R.id.movie_overview);
        directorText = findViewById(R.id.movie_director);
        castText = findViewById(R.id.movie_cast);
        genresText = findViewById(R.id.movie_genres);
        
        // Buttons
        backButton = findViewById(R.id.back_button);
        playButton = findViewById(R.id.play_button);
        watchlistButton = findViewById(R.id.watchlist_button);
        downloadButton = findViewById(R.id.download_button);

        
        // Containers
        similarMoviesContainer = findViewById(R.id.similar_movies_container);
        
        // Loading and error states
        loadingBar = findViewById(R.id.loading_progress);
        errorLayout = findViewById(R.id.error_layout);
        errorMessage = findViewById(R.id.error_text);
        retryButton = findViewById(R.id.retry_button);
        
        // Use the title passed in the intent until the details are loaded
        if (movieTitle != null) {
            // This is replaced by the real title in updateMovieDetailsUI once details load.
            setTitle(movieTitle);
        }
    }
    
    private void setupRetrofit() {
        // Gson maps the JSON replies onto the model classes; the base URL ends in a slash so the
        // relative endpoint paths in the service interface resolve under it.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://api.themoviedb.org/3/")
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        
        apiService = retrofit.create(TMDBApiService.class);
    }
    
    private void setupDatabase() {
        watchlistDb = new WatchlistDatabaseHelper(this);
        // A synchronous database lookup on the UI thread; its result sets the button label before
        // any network data is shown.
        isInWatchlist = watchlistDb.isInWatchlist(movieId);
        updateWatchlistButton();
    }
    
    private void setupSimilarMovies() {
        similarMovies = new ArrayList<>();
    }
    
    private void setupClickListeners() {
        // The retry button reruns all four requests, not only the one that failed.
        backButton.setOnClickListener(v -> finish());
        
        playButton.setOnClickListener(v -> playMovie());
        
        watchlistButton.setOnClickListener(v -> toggleWatchlist());
        
        downloadButton.setOnClickListener(v -> downloadMovie());
        
        retryButton.setOnClickListener(v -> loadMovieData());
    }
    
    private void loadMovieData() {
        // Only the details request hides the progress bar or shows the error layout; the credits,
        // certification and similar-movies requests just log their failures and leave those
        // sections as they were.
        showLoading();
        
        // Load movie details
        loadMovieDetails();
        
        // Load credits
        loadMovieCredits();
        
        // Load certification/content rating
        loadMovieCertification();
        
        // Load similar movies
        loadSimilarMovies();
    }
    
    private void loadMovieDetails() {
        Call<MovieDetails> call = apiService.getMovieDetails(movieId, API_KEY);
        call.enqueue(new Callback<MovieDetails>() {
            @Override
            public void onResponse(Call<MovieDetails> call, Response<MovieDetails> response) {
                // A non-2xx reply or an empty body both land in the error branch; the code is
                // logged, but the user sees a generic message.
                if (response.isSuccessful() && response.body() != null) {
                    movieDetails = response.body();
                    updateMovieDetailsUI();
                } else {
                    Logger.e(TAG, "Failed to load movie details: " + response.code());
                    showError("Failed to load movie details");
                }
            }
            
            @Override
            public void onFailure(Call<MovieDetails> call, Throwable t) {
                Logger.e(TAG, "Error loading movie details", t);
                showError("Network error. Please check your connection.");
            }
        });
    }
    
    private void loadMovieCredits() {
        Call<Credits> call = apiService.getMovieCredits(movieId, API_KEY);
        call.enqueue(new Callback<Credits>() {
            @Override
            public void onResponse(Call<Credits> call, Response<Credits> response) {
                if (response.isSuccessful() && response.body() != null) {
                    // Credits are shown independently of the details reply, since updateCreditsUI
                    // touches only the cast and director text views.
                    movieCredits = response.body();
                    updateCreditsUI();
                } else {
                    Logger.e(TAG, "Failed to load movie credits: " + response.code());
                }
            }
            
            @Override
            public void onFailure(Call<Credits> call, Throwable t) {
                Logger.e(TAG, "Error loading movie credits", t);
            }
        });
    }
    
    private void loadMovieCertification() {
        // Fetch release dates to find the content rating
        Call<ReleaseDatesResponse> call = apiService.getMovieReleaseDates(movieId, API_KEY);
        call.enqueue(new Callback<ReleaseDatesResponse>() {
            @Override
            public void onResponse(Call<ReleaseDatesResponse> call, Response<ReleaseDatesResponse> response) {
                // If this reply arrives before the details, the value is only stored;
                // updateMovieDetailsUI later calls updateCertificationUI, which picks it up.
                if (response.isSuccessful() && response.body() != null) {
                    ReleaseDatesResponse releaseDates = response.body();
                    
                    // Pick the certification that fits the device locale
                    movieCertification = getCertificationByLocale(releaseDates);
                    
                    // Update UI if movie details are already loaded
                    if (movieDetails != null) {
                        updateCertificationUI();
                    }
                } else {
                    Logger.e(TAG, "Failed to load movie certification: " + response.code());
                    // Fallback to genre-based certification if API fails
                    if (movieDetails != null) {
                        // The genre guess needs movieDetails; if details have not arrived yet,
                        // movieCertification stays null and updateCertificationUI applies the same
                        // guess when the details UI is built.
                        movieCertification = getCertificationForMovie(movieDetails);
                        updateCertificationUI();
                    }
                }
            }
            
            @Override
            public void onFailure(Call<ReleaseDatesResponse> call, Throwable t) {
                Logger.e(TAG, "Error loading movie certification", t);
                // Fallback to genre-based certification
                if (movieDetails != null) {
                    movieCertification = getCertificationForMovie(movieDetails);
                    updateCertificationUI();
                }
            }
        });
    }
    
    /**
     * Chooses a rating string from the release-date data by device country, trying a preferred
     * country first and falling back. For example, on a French device the country "FR" becomes
     * "fr", so the last branch runs: an empty US value falls through to the UK value "15", which
     * is returned. The result can still be null or empty if no country has a value.
     */
    private String getCertificationByLocale(ReleaseDatesResponse releaseDates) {
        // Get device locale
        String deviceCountry = Locale.getDefault().getCountry().toLowerCase();
        
        // Both "gb" and "uk" are accepted for a United Kingdom device.
        if ("gb".equals(deviceCountry) || "uk".equals(deviceCountry)) {
            // UK user - try UK certification first, then US
            String ukCert = releaseDates.getUKCertification();
            if (ukCert != null && !ukCert.isEmpty()) {
                return ukCert;
            }
            // The US value is returned without a null or empty check; updateCertificationUI
            // handles either by falling back to the genre guess.
            return releaseDates.getUSCertification();
        } else if ("de".equals(deviceCountry)) {
            // German user - try DE certification first, then US
            String deCert = releaseDates.getDECertification();
            if (deCert != null && !deCert.isEmpty()) {
                return deCert;
            }
            return releaseDates.getUSCertification();
        }
        
        // Other locales: US certification, then UK, then DE
        String usCert = releaseDates.getUSCertification();
        // usCert is reused to hold the UK value, so the single check below covers both.
        if (usCert == null || usCert.isEmpty()) {
            usCert = releaseDates.getUKCertification();
        }
        if (usCert != null && !usCert.isEmpty()) {
            return usCert;
        }
        return releaseDates.getDECertification();
    }
    

    
    private void loadSimilarMovies() {
        // The final argument 1 asks for only the first page of results.
        Call<MovieResponse> call = apiService.getSimilarMovies(movieId, API_KEY, 1);
        call.enqueue(new Callback<MovieResponse>() {
            @Override
            public void onResponse(Call<MovieResponse> call, Response<MovieResponse> response) {
                if (response.isSuccessful() && response.body() != null) {
                    // Clearing before adding keeps earlier results from piling up when retry
                    // triggers a second reply.
                    similarMovies.clear();
                    similarMovies.addAll(response.body().getResults());
                    populateSimilarMovies();
                } else {
                    Logger.e(TAG, "Failed to load similar movies: " + response.code());
                }
            }
            
            @Override
            public void onFailure(Call<MovieResponse> call, Throwable t) {
                Logger.e(TAG, "Error loading similar movies", t);
            }
        });
    }
    
    /**
     * Fills the header and text fields from movieDetails and is the only place that hides the
     * loading bar after a successful load.
     */
    private void updateMovieDetailsUI() {
        // The reply can arrive after the screen is closed, and Glide throws for a destroyed activity
        if (movieDetails == null || isDestroyed()) return;
        
        // Load backdrop image
        if (movieDetails.getFullBackdropPath() != null) {
            Glide.with(this)
                    .load(movieDetails.getFullBackdropPath())
                    .centerCrop()
                    .into(backdropImage);
        }
        
        // Load poster image
        if (movieDetails.getFullPosterPath() != null) {
            Glide.with(this)
                    .load(movieDetails.getFullPosterPath())
                    .transform(new RoundedCorners(16))
                    .into(posterImage);
        }
        
        // Update text fields
        titleText.setText(movieDetails.getTitle());
        
        // Create subtitle with year and runtime
        String subtitle = "\ud83d\udcc5 " + movieDetails.getReleaseYear();
        // getFormattedRuntime is assumed non-null here, since isEmpty is called on it directly; an
        // empty runtime drops the whole second part of the subtitle.
        if (!movieDetails.getFormattedRuntime().isEmpty()) {
            subtitle += "  \u25cf  \u23f1\ufe0f " + movieDetails.getFormattedRuntime();
        }
        subtitleText.setText(subtitle);
        
        // Initialize certification (will be updated when API data loads)
        updateCertificationUI();
        
        ratingText.setText("\u2b50 " + movieDetails.getFormattedRating());
        // For example, a vote count of 1520 is shown as "(1520 votes)".
        voteCountText.setText("(" + movieDetails.getVoteCount() + " votes)");
        
        overviewText.setText(movieDetails.getOverview());
        genresText.setText(movieDetails.getGenresString());
        
        // Update activity title
        setTitle(movieDetails.getTitle());
        
        hideLoading();
    }
    
    /**
     * Shows the director and the first cast members; unlike the details and similar-movie handlers
     * it has no destroyed-activity check because it loads no images.
     */
    private void updateCreditsUI() {
        if (movieCredits == null) return;
        
        // Update cast
        if (movieCredits.getMainCast() != null && !movieCredits.getMainCast().isEmpty()) {
            StringBuilder castString = new StringBuilder();
            // Caps the list at five names, so a cast of three shows three and a cast of twelve
            // shows the first five, joined as "A, B, C, D, E".
            int maxCast = Math.min(5, movieCredits.getMainCast().size());
            
            for (int i = 0; i < maxCast; i++) {
                if (i > 0) {
                    castString.append(", ");
                }
                castString.append(movieCredits.getMainCast().get(i).getName());
            }
            castText.setText(castString.toString());
        } else {
            castText.setText("Not available");
        }
        
        // Update director
        if (movieCredits.getDirector() != null) {
            directorText.setText(movieCredits.getDirector().getName());
        } else {
            directorText.setText("Not available");
        }
    }
    
    /**
     * Callers only reach this with movieDetails set, because both call sites check it first; the
     * fallback branch passes it straight into getCertificationForMovie, which reads its fields.
     */
    private void updateCertificationUI() {
        if (movieCertification != null && !movieCertification.isEmpty()) {
            // The fetched value is translated into the rating scheme of the device country before
            // display.
            String displayCertification = convertCertificationForDisplay(movieCertification);
            certificationText.setText(displayCertification);
        } else {
            // Fallback to genre-based certification
            String fallbackCert = getCertificationForMovie(movieDetails);
            certificationText.setText(fallbackCert);
        }
    }
    
    /**
     * Maps a rating string into the scheme of the device country. Matching is done on the
     * upper-cased input, so "pg-13" matches "PG-13"; known values come back upper-cased, and
     * unknown values come back exactly as given. For example, a UK rating "12A" on a US device
     * becomes "PG-13", while on a German device "PG" becomes "FSK6".
     */
    private String convertCertificationForDisplay(String originalCertification) {
        String deviceCountry = Locale.getDefault().getCountry().toLowerCase();
        
        // Convert certification examples:
        // For UK/GB: Convert US ratings to UK ratings for display
        // For DE: Convert to German/international format
        // For other locales: Convert UK and German ratings to US ratings
        
        if ("gb".equals(deviceCountry) || "uk".equals(deviceCountry)) {
            // Convert US ratings to UK ratings for display
            switch (originalCertification.toUpperCase()) {
                case "G":
                    return "U";
                case "PG-13":
                    return "12";
                case "R":
                    return "15";
                case "NC-17":
                    return "18";
                case "U":
                case "PG":
                case "12":
                case "12A":
                case "15":
                case "18":
                    // "PG" is listed here because it exists in both the US and UK schemes, so it
                    // passes through unchanged for UK devices.
                    return originalCertification.toUpperCase(); // Already UK format
                default:
                    // For unknown certifications, keep original
                    return originalCertification;
            }
        } else if ("de".equals(deviceCountry)) {
            // Convert to German/international format
            switch (originalCertification.toUpperCase()) {
                case "G":
                    return "FSK0";
                case "PG":
                    return "FSK6";
                case "PG-13":
                    return "FSK12";
                case "R":
                    return "FSK16";
                case "NC-17":
                    return "FSK18";
                case "FSK0":
                case "FSK6":
                case "FSK12":
                case "FSK16":
                case "FSK18":
                    return originalCertification.toUpperCase(); // Already German format
                default:
                    // Values from other schemes, such as UK ratings on a German device, are not
                    // translated and appear as fetched.
                    return originalCertification;
            }
        } else {
            // Convert UK and German ratings to US ratings
            switch (originalCertification.toUpperCase()) {
                case "G":
                case "PG":
                case "PG-13":
                case "R":
                case "NC-17":
                    return originalCertification.toUpperCase(); // Already US format
                case "U":
                    return "G";
                case "12":
                // Three UK levels collapse onto one US level, so the mapping cannot be reversed:
                // "12", "12A" and "15" all show as "PG-13".
                case "12A":
                case "15":
                    return "PG-13";
                case "18":
                    return "R";
                case "FSK0":
                    return "G";
                case "FSK6":
                    return "PG";
                case "FSK12":
                    return "PG-13";
                case "FSK16":
                case "FSK18":
                    return "R";
                default:
                    return originalCertification;
            }
        }
    }
    
    /**
     * Guesses a rating from the adult flag and genre names when no fetched value is usable. Checks
     * run in a fixed order and the first match wins: adult, then family or animation, then
     * action-type genres, then horror. For example, "Animation, Action" gives "PG", and "Horror,
     * Thriller" gives "PG-13" because thriller is checked before horror; only a horror film with
     * none of the earlier genres gets "R".
     */
    private String getCertificationForMovie(MovieDetails movie) {
        // Simple certification logic based on genre and adult flag
        
        if (movie.isAdult()) {
            return "R";
        }
        
        // Check genres for certification hints
        String genres = movie.getGenresString().toLowerCase();
        if (genres.contains("family") || genres.contains("animation")) {
            return "PG";
        } else if (genres.contains("action") || genres.contains("thriller") || 
                   genres.contains("crime") || genres.contains("war")) {
            return "PG-13";
        } else if (genres.contains("horror")) {
            return "R";
        }
        
        // Default certification
        return "PG-13";
    }
    
    /**
     * Rebuilds the horizontal row of similar-movie cards from similarMovies; removing all views
     * first makes a repeated call replace the row rather than append to it.
     */
    private void populateSimilarMovies() {
        // As for the details, a late reply must not start Glide on a destroyed activity
        if (isDestroyed()) return;
        similarMoviesContainer.removeAllViews();
        
        for (Movie movie : similarMovies) {
            // The view is inflated with a null parent, so the layout parameters are set in code
            // just below.
            View movieCard = getLayoutInflater().inflate(R.layout.item_movie, null);
            
            // Set layout params for horizontal scrolling
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                (int) (130 * getResources().getDisplayMetrics().density),
                LinearLayout.LayoutParams.WRAP_CONTENT
            );
            params.setMargins(0, 0, (int) (8 * getResources().getDisplayMetrics().density), 0);
            movieCard.setLayoutParams(params);
            
            ImageView poster = movieCard.findViewById(R.id.movie_poster);
            TextView title = movieCard.findViewById(R.id.movie_title);
            TextView rating = movieCard.findViewById(R.id.movie_rating);
            
            title.setText(movie.getTitle());
            // One decimal place, using the default locale's separator; for example, 6.84 is shown
            // as "6.8".
            rating.setText(String.format("%.1f", movie.getVoteAverage()));
            
            // Load poster
            if (movie.getFullPosterPath() != null) {
                Glide.with(this)
                        .load(movie.getFullPosterPath())
                        .transform(new RoundedCorners(12))
                        .placeholder(R.drawable.ic_movie_placeholder)
                        .error(R.drawable.ic_movie_placeholder)
                        .into(poster);
            } else {
                // An explicit placeholder is set here because inflated cards may otherwise keep
                // whatever image the layout defines.
                poster.setImageResource(R.drawable.ic_movie_placeholder);
            }
            
            // Add click listener to open movie details
            movieCard.setOnClickListener(v -> {
                Intent intent = new Intent(this, MovieDetailsActivity.class);
                intent.putExtra(EXTRA_MOVIE_ID, movie.getId());
                intent.putExtra(EXTRA_MOVIE_TITLE, movie.getTitle());
                startActivity(intent);
            });
            
            similarMoviesContainer.addView(movieCard);
        }
    }
    
    /**
     * Adding requires the loaded details, because the stored row is built from them; the local
     * flag and button label change only when the database call reports success, so a failed write
     * leaves the screen matching the database.
     */
    private void toggleWatchlist() {
        if (movieDetails == null) return;
        
        if (isInWatchlist) {
            // Remove from watchlist
            boolean removed = watchlistDb.removeFromWatchlist(movieId);
            if (removed) {
                isInWatchlist = false;
                updateWatchlistButton();
                Toast.makeText(this, "Removed from watchlist", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, "Failed to remove from watchlist", Toast.LENGTH_SHORT).show();
            }
        } else {
            // Add to watchlist
            Movie movie = convertToMovie(movieDetails);
            boolean added = watchlistDb.addToWatchlist(movie);
            if (added) {
                isInWatchlist = true;
                updateWatchlistButton();
                Toast.makeText(this, "Added to watchlist", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, "Failed to add to watchlist", Toast.LENGTH_SHORT).show();
            }
        }
    }
    
    /**
     * The label is chosen only from isInWatchlist, so it must be called after every change to that
     * flag.
     */
    private void updateWatchlistButton() {
        if (isInWatchlist) {
            watchlistButton.setText("\ud83d\udc9c Watchlist");
        } else {
            watchlistButton.setText("\ud83e\ude75 Watchlist");
        }
    }
    
    /**
     * Copies the fields the watchlist row needs; it stores the relative poster and backdrop paths
     * from the details, not the full image URLs.
     */
    private Movie convertToMovie(MovieDetails movieDetails) {
        // Convert MovieDetails to Movie object for watchlist
        Movie movie = new Movie();
        movie.setId(movieDetails.getId());
        movie.setTitle(movieDetails.getTitle());
        movie.setOverview(movieDetails.getOverview());
        movie.setPosterPath(movieDetails.getPosterPath());
        movie.setBackdropPath(movieDetails.getBackdropPath());
        movie.setReleaseDate(movieDetails.getReleaseDate());
        movie.setVoteAverage(movieDetails.getVoteAverage());
        movie.setVoteCount(movieDetails.getVoteCount());
        movie.setAdult(movieDetails.isAdult());
        movie.setPopularity(movieDetails.getPopularity());
        return movie;
    }
    
    /**
     * Opens the links screen for this movie, passing its ID, title, poster URL and media type,
     * plus the IMDb ID when present and a release year.
     */
    private void playMovie() {
        if (movieDetails == null) {
            Toast.makeText(this, "Movie details not loaded", Toast.LENGTH_SHORT).show();
            return;
        }
        
        // Open LinksActivity to show movie links
        Intent intent = new Intent(this, LinksActivity.class);
        intent.putExtra("movie_id", movieId);
        intent.putExtra("movie_title", movieDetails.getTitle());
        intent.putExtra("poster_path", movieDetails.getFullPosterPath());
        intent.putExtra("media_type", "movie");
        
        // Add IMDB ID for better link fetching
        if (movieDetails.getImdbId() != null && !movieDetails.getImdbId().isEmpty()) {
            intent.putExtra("imdb_id", movieDetails.getImdbId());
        }
        
        // Add release year for better link fetching
        if (movieDetails.getReleaseDate() != null && !movieDetails.getReleaseDate().isEmpty()) {
            try {
                // The year is the first four characters of the release date, so "2010-07-16" gives
                // 2010. A date shorter than four characters throws StringIndexOutOfBoundsException
                // and a non-numeric prefix throws NumberFormatException; both are caught and sent
                // as 0.
                int year = Integer.parseInt(movieDetails.getReleaseDate().substring(0, 4));
                intent.putExtra("movie_year", year);
            } catch (Exception e) {
                Logger.e(TAG, "Error parsing release year", e);
                intent.putExtra("movie_year", 0);
            }
        } else {
            intent.putExtra("movie_year", 0);
        }
        
        startActivity(intent);
    }
    
    /**
     * Same extras as playMovie plus download_mode set to true; the links screen receives year 0
     * when the release date is missing or cannot be parsed.
     */
    private void downloadMovie() {
        if (movieDetails == null) {
            Toast.makeText(this, "Movie details not loaded", Toast.LENGTH_SHORT).show();
            return;
        }
        
        // Open LinksActivity with download mode enabled
        Intent intent = new Intent(this, LinksActivity.class);
        intent.putExtra("movie_id", movieId);
        intent.putExtra("movie_title", movieDetails.getTitle());
        intent.putExtra("poster_path", movieDetails.getFullPosterPath());
        intent.putExtra("media_type", "movie");
        intent.putExtra("download_mode", true);
        
        // Add IMDB ID for better link fetching
        if (movieDetails.getImdbId() != null && !movieDetails.getImdbId().isEmpty()) {
            intent.putExtra("imdb_id", movieDetails.getImdbId());
        }
        
        // Add release year for better link fetching
        if (movieDetails.getReleaseDate() != null && !movieDetails.getReleaseDate().isEmpty()) {
            try {
                int year = Integer.parseInt(movieDetails.getReleaseDate().substring(0, 4));
                intent.putExtra("movie_year", year);
            } catch (Exception e) {
                Logger.e(TAG, "Error parsing release year", e);
                intent.putExtra("movie_year", 0);
            }
        } else {
            intent.putExtra("movie_year", 0);
        }
        
        startActivity(intent);
    }
    
    /**
     * Hides any earlier error so a retry starts from a clean state.
     */
    private void showLoading() {
        loadingBar.setVisibility(View.VISIBLE);
        errorLayout.setVisibility(View.GONE);
    }
    
    private void hideLoading() {
        loadingBar.setVisibility(View.GONE);
    }
    
    /**
     * Hides the progress bar as well, so an error from the details request ends the loading state
     * even though no data was shown.
     */
    private void showError(String message) {
        hideLoading();
        errorLayout.setVisibility(View.VISIBLE);
        errorMessage.setText(message);
    }
}
