/*
 * Shows the stream sources found for one movie, TV episode, anime episode or adult video, and
 * hands the chosen one to a player or to the system download manager. onCreate reads the intent
 * extras, then sets up the views, the search API with the debrid login state, the grid adapter and
 * the listeners, and starts a search. The search runs on one background thread and reports each
 * provider through a callback into an HTML log; the result list is copied into the adapter's list
 * on the main thread. Every click, tap or D-pad press goes through playStream. It first sends a
 * torrent through an unrestrict call that feeds back into playStream, then checks download mode,
 * then uses the preferred player. The worker and the UI share mainHandler, logBuffer and
 * streamsList, and all three are changed only inside runnables that run on the main thread.
 */
package com.app.test;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.app.test.adapters.StreamAdapter;
import com.app.test.database.WatchlistDatabaseHelper;
import com.app.test.premiumize.PremiumizeManager;
import com.app.test.realdebrid.RealDebridManager;
import com.app.test.utils.Logger;
import com.sysalin.api.SysalinApi;
import com.sysalin.api.ProgressCallback;
import com.sysalin.api.models.SearchQuery;
import com.sysalin.api.models.Stream;
import com.sysalin.api.providers.TorrentioProvider;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class LinksActivity extends AppCompatActivity {

    private static final String TAG = "LinksActivity";
    /**
     * Keys for the intent extras. movie_id, movie_year, season, episode and episode_number are
     * read with getIntExtra and download_mode with getBooleanExtra; the rest are strings. A caller
     * that puts another type gets the default value instead.
     */
    public static final String EXTRA_MOVIE_ID = "movie_id";
    public static final String EXTRA_MOVIE_TITLE = "movie_title";
    public static final String EXTRA_MOVIE_YEAR = "movie_year";
    public static final String EXTRA_POSTER_PATH = "poster_path";
    public static final String EXTRA_MEDIA_TYPE = "media_type";
    public static final String EXTRA_SEASON = "season";
    public static final String EXTRA_EPISODE = "episode";
    public static final String EXTRA_EPISODE_ID = "episode_id";
    public static final String EXTRA_EPISODE_NUMBER = "episode_number";
    public static final String EXTRA_ANIME_ID = "anime_id";
    public static final String EXTRA_VIDEO_ID = "video_id";
    public static final String EXTRA_IMDB_ID = "imdb_id";
    public static final String EXTRA_DOWNLOAD_MODE = "download_mode";

    private String mediaType;
    private int movieId;
    private String movieTitle;
    /**
     * Boxed, but onCreate never leaves it null: a missing year extra becomes 0, and that 0 is what
     * the query receives.
     */
    private Integer movieYear;
    private String posterPath;
    /**
     * season, episode and episodeNumber stay null when their extras are absent. The title, the log
     * line, the query and the content id all test for null to fall back to the plain form.
     */
    private Integer season;
    private Integer episode;
    private String episodeId;
    private Integer episodeNumber;
    private String animeId;
    private String videoId;
    private String imdbId;
    private boolean downloadMode = false; // Whether we're in download mode

    private GridView streamsGridView;
    private View loadingLayout;
    private ProgressBar loadingBar;
    TextView loadingStatus;
    private TextView logViewer;
    private ScrollView logScroll;
    private View errorLayout;
    private TextView errorMessage;
    private Button retryButton;
    private Button backButton;
    private TextView titleText;
    private TextView subtitleText;

    private StreamAdapter streamAdapter;
    /**
     * This is the same list instance given to StreamAdapter. Results are copied into it in place,
     * so the adapter sees them after notifyDataSetChanged; assigning a new list here would leave
     * the adapter on the old one.
     */
    private List<Stream> streamsList;
    private SysalinApi sysalinApi;
    /**
     * There is only one worker thread, so a retry pressed during a search waits behind the running
     * search instead of running beside it.
     */
    private ExecutorService executorService;
    /**
     * Bound to the main looper. Every view change made from the worker or from the provider
     * callbacks is posted through it.
     */
    Handler mainHandler;
    /**
     * Holds the whole log as HTML, one line per entry. It is read and written only inside
     * runnables posted to mainHandler.
     */
    private StringBuilder logBuffer;
    /**
     * Used only inside addLog's posted runnable, so only the main thread touches this
     * SimpleDateFormat and its mutable state.
     */
    private SimpleDateFormat timeFormat;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_links);

        // Get intent data
        movieId = getIntent().getIntExtra(EXTRA_MOVIE_ID, -1);
        movieTitle = getIntent().getStringExtra(EXTRA_MOVIE_TITLE);
        // The default of 0 makes a missing year arrive in the query as year 0, not as null.
        movieYear = getIntent().getIntExtra(EXTRA_MOVIE_YEAR, 0);
        posterPath = getIntent().getStringExtra(EXTRA_POSTER_PATH);
        mediaType = getIntent().getStringExtra(EXTRA_MEDIA_TYPE);
        // Optional extras are read only when present, so their fields stay null. Calling
        // getIntExtra alone would turn a missing extra into -1.
        if (getIntent().hasExtra(EXTRA_SEASON))
            season = getIntent().getIntExtra(EXTRA_SEASON, -1);
        if (getIntent().hasExtra(EXTRA_EPISODE))
            episode = getIntent().getIntExtra(EXTRA_EPISODE, -1);
        if (getIntent().hasExtra(EXTRA_EPISODE_ID))
            episodeId = getIntent().getStringExtra(EXTRA_EPISODE_ID);
        if (getIntent().hasExtra(EXTRA_EPISODE_NUMBER))
            episodeNumber = getIntent().getIntExtra(EXTRA_EPISODE_NUMBER, -1);
        if (getIntent().hasExtra(EXTRA_ANIME_ID))
            animeId = getIntent().getStringExtra(EXTRA_ANIME_ID);
        if (getIntent().hasExtra(EXTRA_VIDEO_ID))
            videoId = getIntent().getStringExtra(EXTRA_VIDEO_ID);
        if (getIntent().hasExtra(EXTRA_IMDB_ID))
            imdbId = getIntent().getStringExtra(EXTRA_IMDB_ID);
        if (getIntent().hasExtra(EXTRA_DOWNLOAD_MODE))
            downloadMode = getIntent().getBooleanExtra(EXTRA_DOWNLOAD_MODE, false);

        // Validate media type
        if (mediaType == null || mediaType.isEmpty()) {
            // A request that sent no media type is treated as a movie from here on. That affects
            // the query, the title format and the watch-progress id.
            mediaType = "movie";
        }

        // Validate based on media type
        boolean isValidMovie = movieId != -1 && movieTitle != null;
        boolean isValidAnime = "anime".equals(mediaType) && episodeId != null;
        boolean isValidAdult = "adult".equals(mediaType) && videoId != null;

        // Passing any one of the three checks is enough. The setup calls that follow must keep
        // their order: setupAdapter needs the grid found by initializeViews, and loadStreams needs
        // the handler, log buffer and executor created in setupApi.
        if (!isValidMovie && !isValidAnime && !isValidAdult) {
            Toast.makeText(this, "Invalid media data", Toast.LENGTH_SHORT).show();
            // Returning right after finish skips setupApi, so sysalinApi and executorService stay
            // null. onDestroy null-checks both for that reason.
            finish();
            return;
        }

        // Initialize views
        initializeViews();

        // Setup API
        setupApi();

        // Setup adapter
        setupAdapter();

        // Setup click listeners
        setupClickListeners();

        // Load streams
        loadStreams();
    }

    private void initializeViews() {
        streamsGridView = findViewById(R.id.streams_grid);
        loadingLayout = findViewById(R.id.loading_layout);
        loadingBar = findViewById(R.id.loading_progress);
        loadingStatus = findViewById(R.id.loading_status);
        logViewer = findViewById(R.id.log_viewer);
        logScroll = findViewById(R.id.log_scroll);
        errorLayout = findViewById(R.id.error_layout);
        errorMessage = findViewById(R.id.error_text);
        retryButton = findViewById(R.id.retry_button);
        backButton = findViewById(R.id.back_button);
        titleText = findViewById(R.id.links_title);
        subtitleText = findViewById(R.id.links_subtitle);

        // Set title based on media type
        if ("tv".equals(mediaType) && season != null && episode != null) {
            // With title "Show", season 2 and episode 5 this gives "Show - S2E5". downloadStream
            // builds the same text as the file title.
            titleText.setText(movieTitle + " - S" + season + "E" + episode);
        } else if ("anime".equals(mediaType) && episodeNumber != null) {
            // Anime shows its episode number, e.g. "Show - EP 12". A tv request that is missing
            // its season or episode falls through to the bare title.
            titleText.setText(movieTitle + " - EP " + episodeNumber);
        } else {
            titleText.setText(movieTitle);
        }

        // Set subtitle based on download mode
        if (downloadMode) {
            // Download mode changes only this text here; playStream makes the actual switch.
            subtitleText.setText("Select a source to download");
        } else {
            subtitleText.setText("Select a source to play");
        }
    }

    private void setupApi() {
        sysalinApi = new SysalinApi();

        // Configure TorrentioProvider torrent checker with current debrid login status
        RealDebridManager rdManager = new RealDebridManager(this);
        PremiumizeManager pmManager = new PremiumizeManager(this);
        // The login state is captured once. The checker keeps returning these two values even if
        // the user logs in or out later, while handleTorrentStream reads the login state again on
        // every click.
        final boolean isRdLoggedIn = rdManager.isLoggedIn();
        final boolean isPmLoggedIn = pmManager.isLoggedIn();
        
        // If neither service is logged in, setTorrentChecker is not called at all.
        if (isRdLoggedIn || isPmLoggedIn) {
            sysalinApi.setTorrentChecker(new TorrentioProvider.TorrentChecker() {
                @Override
                public boolean isRealDebridLoggedIn() {
                    return isRdLoggedIn;
                }
                
                @Override
                public boolean isPremiumizeLoggedIn() {
                    return isPmLoggedIn;
                }
            });
        }

        executorService = Executors.newSingleThreadExecutor();
        mainHandler = new Handler(Looper.getMainLooper());
        logBuffer = new StringBuilder();
        // Gives prefixes such as "14:03:07" for each log line.
        timeFormat = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
    }

    private void setupAdapter() {
        streamsList = new ArrayList<>();
        streamAdapter = new StreamAdapter(this, streamsList);

        // Set click listener on adapter
        streamAdapter.setOnStreamClickListener((stream, position) -> {
            // The adapter hands over the Stream object itself, so this path needs no index lookup.
            Logger.d(TAG, "Stream clicked via adapter: " + stream.getProvider() + " - " + stream.getQuality());
            playStream(stream);
        });

        // The grid stays empty until a search completes and fills streamsList.
        streamsGridView.setAdapter(streamAdapter);
        Logger.d(TAG, "Adapter set up with click listener");

        // Also set GridView item click listener as backup
        streamsGridView.setOnItemClickListener((parent, view, position, id) -> {
            Logger.d(TAG, "GridView item clicked at position: " + position);
            // This path looks the stream up by index, so the position is checked against the
            // current list size before get.
            if (streamsList != null && !streamsList.isEmpty()) {
                // A D-pad press with nothing selected arrives here through the key listener as
                // position -1 (GridView.INVALID_POSITION). It is logged and nothing plays.
                if (position >= 0 && position < streamsList.size()) {
                    Stream stream = streamsList.get(position);
                    Logger.d(TAG, "Selected stream: " + stream.getProvider() + " - " + stream.getQuality());
                    playStream(stream);
                } else {
                    Logger.e(TAG, "Invalid position: " + position + ", list size: " + streamsList.size());
                }
            } else {
                Logger.e(TAG, "Streams list is null or empty");
                Toast.makeText(this, "No streams available", Toast.LENGTH_SHORT).show();
            }
        });

        // Handle D-pad center and Enter keys
        streamsGridView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, android.view.KeyEvent event) {
                // Only the key-down event is handled, so one press gives one click instead of one
                // for down and another for up.
                if (event.getAction() == android.view.KeyEvent.ACTION_DOWN) {
                    if (keyCode == android.view.KeyEvent.KEYCODE_DPAD_CENTER ||
                            keyCode == android.view.KeyEvent.KEYCODE_ENTER) {
                        // performItemClick sends the selected position to the item click listener
                        // above, so key presses and touches share one path into playStream.
                        int selectedPosition = streamsGridView.getSelectedItemPosition();
                        streamsGridView.performItemClick(
                                streamsGridView.getSelectedView(),
                                selectedPosition,
                                streamAdapter.getItemId(selectedPosition));
                        // Returning true consumes the key. Every other key returns false and keeps
                        // the grid's normal navigation.
                        return true;
                    }
                }
                return false;
            }
        });
    }

    private void setupClickListeners() {
        backButton.setOnClickListener(v -> finish());
        // Retry runs the full search again. If a search is still running, the new one queues
        // behind it on the single worker.
        retryButton.setOnClickListener(v -> loadStreams());
    }

    private void loadStreams() {
        // The grid and the error panel are hidden while the log is on screen.
        showLoading();
        // clearLog and the addLog calls below both post to mainHandler, and the main looper runs
        // posts in order. So the old log is wiped before the first new line appears.
        clearLog();

        if ("tv".equals(mediaType) && season != null && episode != null) {
            addLog("Starting search for: " + movieTitle + " - Season " + season + " Episode " + episode);
        } else if ("anime".equals(mediaType) && episodeNumber != null) {
            addLog("Starting search for: " + movieTitle + " - Episode " + episodeNumber);
        } else {
            addLog("Starting search for: " + movieTitle);
        }

        // Everything inside this lambda runs on the worker thread. Views may be touched only
        // through mainHandler, or through addLog, which posts by itself.
        executorService.execute(() -> {
            try {
                // Create search query based on media type
                SearchQuery query;
                if ("anime".equals(mediaType)) {
                    // Anime uses the episode ID
                    query = new SearchQuery(episodeId != null ? episodeId : "", mediaType);
                    // The query id is the episode ID, or an empty string if none arrived, which
                    // can happen when the request was accepted through the movie check.
                    query.setTitle(movieTitle);
                    query.setEpisodeId(episodeId);
                } else if ("adult".equals(mediaType)) {
                    // Adult content uses the video ID
                    query = new SearchQuery(videoId != null ? videoId : "", mediaType);
                    query.setTitle(movieTitle);
                } else {
                    // Movie and TV show use the movie ID
                    query = new SearchQuery(String.valueOf(movieId), mediaType);
                    // The numeric movie id goes into the query as a string (603 becomes "603"),
                    // together with the title, the year (0 when absent) and imdbId, which may be
                    // null.
                    query.setTitle(movieTitle);
                    query.setYear(movieYear);
                    query.setImdbId(imdbId);

                    // Season and episode are set only for tv, and they can still be null if their
                    // extras were missing.
                    if ("tv".equals(mediaType)) {
                        query.setSeason(season);
                        query.setEpisode(episode);
                    }
                }

                // Create progress callback
                ProgressCallback callback = new ProgressCallback() {
                    @Override
                    public void onProgress(String message) {
                        // Progress may be reported off the main thread, so the status text update
                        // is posted.
                        mainHandler.post(() -> {
                            loadingStatus.setText(message);
                        });
                    }

                    @Override
                    public void onProviderStart(String providerName) {
                        // The provider named "Sysalin" is shown to the user as "Cinema HQ" in all
                        // three callbacks.
                        String displayName = providerName.equals("Sysalin") ? "Cinema HQ" : providerName;
                        // addLog posts its own work, so the provider callbacks can call it from
                        // whatever thread the API uses.
                        addLog("→ Checking " + displayName + "...");
                    }

                    @Override
                    public void onProviderComplete(String providerName, int count) {
                        String displayName = providerName.equals("Sysalin") ? "Cinema HQ" : providerName;
                        // A count of zero is logged in red as "no streams", which keeps it apart
                        // from the failure message in onProviderError.
                        if (count > 0) {
                            addLog("✓ " + displayName + " found " + count + " stream(s)", "#4CAF50");
                        } else {
                            addLog("○ " + displayName + " no streams", "#F44336");
                        }
                    }

                    @Override
                    public void onProviderError(String providerName, String error) {
                        String displayName = providerName.equals("Sysalin") ? "Cinema HQ" : providerName;
                        // Only the provider name reaches the log. The error text passed in is not
                        // shown.
                        addLog("✗ " + displayName + " failed", "#F44336");
                    }
                };

                // Fetch streams with progress callback
                List<Stream> streams = sysalinApi.getStreams(query, callback);

                // getStreams has returned by this point. The result goes to the main thread, where
                // the list is refilled in place and the adapter notified, because the adapter
                // reads the list on that thread.
                mainHandler.post(() -> {
                    // A null result and an empty one are handled the same way: both go to the
                    // error panel.
                    if (streams != null && !streams.isEmpty()) {
                        addLog("━━━━━━━━━━━━━━━━━━━━━━", "#BB86FC");
                        addLog("✓ Search complete! Found " + streams.size() + " total streams", "#BB86FC");
                        streamsList.clear();
                        streamsList.addAll(streams);
                        streamAdapter.notifyDataSetChanged();
                        // The 800 ms delay keeps the finished log on screen for a moment before
                        // the grid replaces it. The error path waits 1000 ms instead.
                        mainHandler.postDelayed(() -> showContent(), 800);
                    } else {
                        Logger.w(TAG, "No streams found");
                        addLog("✗ No streams found from any provider", "#F44336");
                        mainHandler.postDelayed(() -> showError("No sources available for this movie.\nPlease try again later."), 1000);
                    }
                });

            } catch (Exception e) {
                // Any exception from building the query or from getStreams ends in the same error
                // panel, and the message text goes to the log. Both calls move their UI work to
                // the main thread.
                Logger.e(TAG, "Error loading streams", e);
                addLog("✗ Error: " + e.getMessage(), "#F44336");
                mainHandler.postDelayed(() -> showError("Failed to load sources.\nPlease check your connection."), 1000);
            }
        });
    }

    private void playStream(Stream stream) {
        String url = stream.getUrl();
        // A pixeldrain share page (/u/) becomes its file (/api/file/) for every player and download.
        if (url != null && url.contains("pixeldra")) {
            url = stream.getUrl().replace("/u/", "/api/file/");
            stream.setUrl(url);
        }

        Logger.d(TAG, "playStream called");
        Logger.d(TAG, "Stream URL: " + url);
        Logger.d(TAG, "Stream Type: " + stream.getStreamType());
        Logger.d(TAG, "Stream Provider: " + stream.getProvider());
        Logger.d(TAG, "Is Torrent: " + stream.isTorrent());
        Logger.d(TAG, "Download Mode: " + downloadMode);

        // Check if this is a torrent stream that needs unrestricting
        if (stream.isTorrent() && stream.getInfoHash() != null) {
            // This runs before the empty-URL check because a torrent stream is identified by its
            // info hash and may have no URL yet, and before download mode: the unrestricted link
            // comes back here and is downloaded then.
            Logger.d(TAG, "Torrent stream detected, unrestricting...");
            handleTorrentStream(stream);
            return;
        }

        // If in download mode, start download instead of playing
        if (downloadMode) {
            // Download mode skips the empty-URL check below, because downloadStream makes its own
            // check.
            downloadStream(stream);
            return;
        }

        // Check if URL is valid
        if (stream.getUrl() == null || stream.getUrl().isEmpty()) {
            // Only non-torrent streams reach this check, plus torrent streams with no info hash,
            // which fall past the unrestrict branch.
            Toast.makeText(this, "Stream URL is empty", Toast.LENGTH_SHORT).show();
            Logger.e(TAG, "Cannot play stream - URL is null or empty");
            return;
        }

        // Get user's preferred player
        String defaultPlayer = SettingsFragment.getDefaultPlayer(this);

        // Always ask - show dialog
        if ("always_ask".equals(defaultPlayer)) {
            // The dialog's choice calls a player method directly and ignores the stored preference
            // for this one playback. If the preference is neither "always_ask" nor "internal", it
            // is taken as a package name below.
            showPlayerSelectionDialog(stream);
            return;
        }

        // Internal player
        if ("internal".equals(defaultPlayer)) {
            playWithInternalPlayer(stream);
            return;
        }

        // External player
        playWithExternalPlayer(stream, defaultPlayer);
    }

    /**
     * Play stream with an external player
     *
     * @param stream        The stream to play
     * @param playerPackage The package name of the player to use
     */
    private void playWithExternalPlayer(Stream stream, String playerPackage) {
        // Repeats playStream's rewrite on a local copy only; for a stream already rewritten it
        // changes nothing. getUrl is non-null here because playStream checked it first. The
        // watch-history row is saved before any launch attempt, so it is written even when the
        // player turns out to be missing.
        String url = stream.getUrl();
        if (stream.getUrl().contains("pixeldra")) {
            url = stream.getUrl().replace("/u/", "/api/file/");
        }

        // Save to watch history before launching external player
        saveToWatchHistory();

        // Any preference with this prefix is replaced by the first variant in the list that is
        // installed, in list order, whichever variant the preference named. If none is installed,
        // the method returns after a toast.
        if (playerPackage.startsWith("com.mxtech")) {
            // MX Player variants
            String[] mxPlayerPackages = {
                    "com.mxtech.dvdeplayer.ad",
                    "com.mxtech.dvdeplayer.pro",
                    "com.mxtech.videoplayer.ad",
                    "com.mxtech.videoplayer.pro",
                    "com.mxtech.videoplayer"
            };

            boolean found = false;
            for (String pkg : mxPlayerPackages) {
                try {
                    // getPackageInfo throws NameNotFoundException for a package that is not
                    // installed, which is how a missing variant is detected.
                    getPackageManager().getPackageInfo(pkg, 0);
                    playerPackage = pkg;
                    found = true;
                    Logger.d(TAG, "Found MX Player variant: " + pkg);
                    break;
                } catch (PackageManager.NameNotFoundException e) {
                    // Continue checking next
                }
            }

            if (!found) {
                Toast.makeText(this, "MX Player is not installed", Toast.LENGTH_SHORT).show();
                return;
            }
        }

        try {
            Uri videoUri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(videoUri, "video/*");
            intent.putExtra("title", movieTitle);

            // Add headers if available
            if (stream.getHeaders() != null && !stream.getHeaders().isEmpty()) {
                // Headers are flattened into alternating name and value entries in map iteration
                // order. For example {Referer: r, Cookie: c} gives [Referer, r, Cookie, c], so the
                // array is twice the map size.
                String[] headers = new String[stream.getHeaders().size() * 2];
                int i = 0;
                for (java.util.Map.Entry<String, String> entry : stream.getHeaders().entrySet()) {
                    headers[i++] = entry.getKey();
                    headers[i++] = entry.getValue();
                }
                intent.putExtra("headers", headers);
            }

            // setPackage limits resolution to that one app. resolveActivity returns null when the
            // app is absent or cannot view this URI, and a toast is shown instead of launching.
            intent.setPackage(playerPackage);

            if (intent.resolveActivity(getPackageManager()) != null) {
                Logger.d(TAG, "Opening with " + playerPackage);
                startActivity(intent);
            } else {
                Toast.makeText(this, "Player not found", Toast.LENGTH_SHORT).show();
            }

        } catch (Exception e) {
            Logger.e(TAG, "Error launching external player", e);
            Toast.makeText(this, "Error launching player: " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Play stream with the internal player
     */
    private void playWithInternalPlayer(Stream stream) {
        try {
            // Launch internal player activity
            Intent playerIntent = new Intent(LinksActivity.this, PlayerActivity.class);
            // PlayerActivity receives the URL as stored on the stream, which playStream has
            // already rewritten where needed.
            playerIntent.putExtra("stream_url", stream.getUrl());
            playerIntent.putExtra("stream_title", movieTitle);
            playerIntent.putExtra("stream_type", stream.getStreamType());

            Logger.d(TAG, "Intent extras set - URL: " + stream.getUrl());

            // Add headers if present
            if (stream.getHeaders() != null && !stream.getHeaders().isEmpty()) {
                // Here the headers go as a Bundle of string pairs, unlike the flat array given to
                // external players.
                Bundle headersBundle = new Bundle();
                for (java.util.Map.Entry<String, String> entry : stream.getHeaders().entrySet()) {
                    headersBundle.putString(entry.getKey(), entry.getValue());
                }
                playerIntent.putExtra("stream_headers", headersBundle);
                Logger.d(TAG, "Added " + stream.getHeaders().size() + " headers");
            }

            // Add subtitles if present
            if (stream.getSubtitles() != null && !stream.getSubtitles().isEmpty()) {
                // Subtitles are joined as language:url pairs separated by ';', e.g. "en:u1;fr:u2".
                StringBuilder subtitlesStr = new StringBuilder();
                for (com.sysalin.api.models.Subtitle subtitle : stream.getSubtitles()) {
                    if (subtitlesStr.length() > 0) subtitlesStr.append(";");
                    subtitlesStr.append(subtitle.getLanguage()).append(":").append(subtitle.getUrl());
                }
                playerIntent.putExtra("stream_subtitles", subtitlesStr.toString());
            }

            // Add content information for watch progress tracking
            if ("tv".equals(mediaType) && season != null && episode != null) {
                // These content ids match the ones saveToWatchHistory writes. For example movieId
                // 42, season 2 and episode 5 give "tv_42_s2_e5".
                String contentId = "tv_" + movieId + "_s" + season + "_e" + episode;
                playerIntent.putExtra("content_id", contentId);
                playerIntent.putExtra("content_type", "tv");
                playerIntent.putExtra("poster_path", posterPath);
                playerIntent.putExtra("season", season);
                playerIntent.putExtra("episode", episode);
                Logger.d(TAG, "Watch progress tracking enabled for: " + contentId);
            } else if ("anime".equals(mediaType) && episodeId != null && episodeNumber != null) {
                // Anime always uses season 1, both in the id and in the extras; episode 7 gives
                // "anime_<episodeId>_1_7".
                String contentId = "anime_" + episodeId + "_1_" + episodeNumber;
                playerIntent.putExtra("content_id", contentId);
                playerIntent.putExtra("content_type", "anime");
                playerIntent.putExtra("poster_path", posterPath);
                playerIntent.putExtra("season", 1);
                playerIntent.putExtra("episode", episodeNumber);
                if (animeId != null) {
                    playerIntent.putExtra("anime_id", animeId);
                }
                Logger.d(TAG, "Watch progress tracking enabled for: " + contentId);
            } else if ("movie".equals(mediaType)) {
                // This branch needs mediaType to be exactly "movie". A tv request missing its
                // season or episode matches none of the four branches and starts the player
                // without any progress extras.
                String contentId = "movie_" + movieId;
                playerIntent.putExtra("content_id", contentId);
                playerIntent.putExtra("content_type", "movie");
                playerIntent.putExtra("poster_path", posterPath);
                playerIntent.putExtra("season", 0);
                playerIntent.putExtra("episode", 0);
                Logger.d(TAG, "Watch progress tracking enabled for: " + contentId);
            } else if ("adult".equals(mediaType) && videoId != null) {
                String contentId = "adult_" + videoId;
                playerIntent.putExtra("content_id", contentId);
                playerIntent.putExtra("content_type", "adult");
                playerIntent.putExtra("poster_path", posterPath);
                playerIntent.putExtra("season", 0);
                playerIntent.putExtra("episode", 0);
                Logger.d(TAG, "Watch progress tracking enabled for: " + contentId);
            }

            Logger.d(TAG, "Starting PlayerActivity...");
            // Unlike the external path, this path writes no history row here. The content extras
            // are passed to the player instead.
            startActivity(playerIntent);
            Logger.d(TAG, "PlayerActivity started successfully");
        } catch (Exception e) {
            Logger.e(TAG, "Error launching player", e);
            Toast.makeText(this, "Error launching player: " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Save the current content to watch history with no progress yet
     */
    private void saveToWatchHistory() {
        try {
            // A new helper is opened on each call. Both progress values are 0 because nothing has
            // been played yet.
            WatchlistDatabaseHelper dbHelper = new WatchlistDatabaseHelper(this);
            if ("tv".equals(mediaType) && season != null && episode != null) {
                String contentId = "tv_" + movieId + "_s" + season + "_e" + episode;
                dbHelper.saveWatchProgress(contentId, "tv", movieTitle, posterPath, season, episode, 0L, 0L, null, null, null);
                Logger.d(TAG, "Saved TV show to history: " + contentId);
            } else if ("anime".equals(mediaType) && episodeId != null && episodeNumber != null) {
                String contentId = "anime_" + episodeId + "_1_" + episodeNumber;
                // Anime rows carry animeId, which may be null, in the slot where the other types
                // pass null.
                dbHelper.saveWatchProgress(contentId, "anime", movieTitle, posterPath, 1, episodeNumber, 0L, 0L, animeId, null, null);
                Logger.d(TAG, "Saved anime to history: " + contentId);
            } else if ("movie".equals(mediaType)) {
                String contentId = "movie_" + movieId;
                dbHelper.saveWatchProgress(contentId, "movie", movieTitle, posterPath, 0, 0, 0L, 0L, null, null, null);
                Logger.d(TAG, "Saved movie to history: " + contentId);
            } else if ("adult".equals(mediaType) && videoId != null) {
                String contentId = "adult_" + videoId;
                dbHelper.saveWatchProgress(contentId, "adult", movieTitle, posterPath, 0, 0, 0L, 0L, null, null, null);
                Logger.d(TAG, "Saved adult content to history: " + contentId);
            }
            dbHelper.close();
        } catch (Exception e) {
            // Failures are only logged, so a history error does not stop the external player from
            // launching.
            Logger.e(TAG, "Error saving to watch history", e);
        }
    }

    /**
     * After each of these three methods runs, exactly one of the loading panel, the grid and the
     * error panel is visible.
     */
    private void showLoading() {
        loadingLayout.setVisibility(View.VISIBLE);
        streamsGridView.setVisibility(View.GONE);
        errorLayout.setVisibility(View.GONE);
    }

    private void showContent() {
        loadingLayout.setVisibility(View.GONE);
        streamsGridView.setVisibility(View.VISIBLE);
        errorLayout.setVisibility(View.GONE);
    }

    private void showError(String message) {
        loadingLayout.setVisibility(View.GONE);
        streamsGridView.setVisibility(View.GONE);
        errorLayout.setVisibility(View.VISIBLE);
        // The message can contain "\n", which shows the text on two lines.
        errorMessage.setText(message);
    }

    private void handleTorrentStream(Stream stream) {
        // Check which service is logged in
        RealDebridManager rdManager = new RealDebridManager(this);
        PremiumizeManager pmManager = new PremiumizeManager(this);

        // The login state is read again on every click, unlike the values captured for the search
        // checker in setupApi.
        boolean rdLoggedIn = rdManager.isLoggedIn();
        boolean pmLoggedIn = pmManager.isLoggedIn();

        // If neither service is logged in, the stream stays marked as a torrent and only a toast
        // is shown.
        if (!rdLoggedIn && !pmLoggedIn) {
            Toast.makeText(this, "Please login to Real-Debrid or Premiumize", Toast.LENGTH_SHORT).show();
            return;
        }

        if (rdLoggedIn && pmLoggedIn) {
            // Both are logged in - let the user choose
            showServiceSelectionDialog(stream);
        } else if (rdLoggedIn) {
            unrestrictWithRealDebrid(stream);
        } else {
            unrestrictWithPremiumize(stream);
        }
    }

    private void showPlayerSelectionDialog(Stream stream) {
        // The listener runs once the user picks a player, and the stored preference is not
        // consulted.
        PlayerSelectionDialog dialog = PlayerSelectionDialog.newInstance();
        dialog.setPlayerSelectionListener(player -> {
            // Use the selected player directly
            if (player.isInternalPlayer) {
                playWithInternalPlayer(stream);
            } else {
                playWithExternalPlayer(stream, player.packageName);
            }
        });
        dialog.show(getSupportFragmentManager(), "player_selection");
    }

    private void showServiceSelectionDialog(Stream stream) {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
        builder.setTitle("Select Service");
        builder.setMessage("Choose which service to use for this torrent:");
        builder.setPositiveButton("Real-Debrid", (dialog, which) -> unrestrictWithRealDebrid(stream));
        builder.setNegativeButton("Premiumize", (dialog, which) -> unrestrictWithPremiumize(stream));
        // Cancelling or dismissing calls neither unrestrict method, so nothing plays and the
        // stream stays marked as a torrent.
        builder.setCancelable(true);
        builder.show();
    }

    private void unrestrictWithRealDebrid(Stream stream) {
        Toast.makeText(this, "Getting playable link from Real-Debrid...", Toast.LENGTH_SHORT).show();
        RealDebridManager rdManager = new RealDebridManager(this);
        // The stream's info hash and file index are passed through unchanged.
        rdManager.unrestrictTorrent(
                stream.getInfoHash(),
                stream.getFileIdx(),
                new RealDebridManager.UnrestrictCallback() {
                    @Override
                    public void onSuccess(String playableUrl) {
                        // The callback may run off the main thread, so the stream and the UI are
                        // touched only inside runOnUiThread.
                        runOnUiThread(() -> {
                            Logger.d(TAG, "Real-Debrid unrestrict successful: " + playableUrl);
                            stream.setUrl(playableUrl);
                            // Clearing the torrent flag makes the recursive playStream call skip
                            // handleTorrentStream. It then goes on to the download or to player
                            // selection instead of unrestricting again.
                            stream.setTorrent(false);
                            playStream(stream);
                        });
                    }

                    @Override
                    public void onError(String error) {
                        runOnUiThread(() -> {
                            Logger.e(TAG, "Real-Debrid unrestrict error: " + error);
                            Toast.makeText(LinksActivity.this, "Error: " + error, Toast.LENGTH_LONG).show();
                        });
                    }
                });
    }

    private void unrestrictWithPremiumize(Stream stream) {
        Toast.makeText(this, "Getting playable link from Premiumize...", Toast.LENGTH_SHORT).show();
        PremiumizeManager pmManager = new PremiumizeManager(this);
        pmManager.unrestrictTorrent(
                stream.getInfoHash(),
                stream.getFileIdx(),
                new PremiumizeManager.UnrestrictCallback() {
                    @Override
                    public void onSuccess(String playableUrl) {
                        runOnUiThread(() -> {
                            Logger.d(TAG, "Premiumize unrestrict successful: " + playableUrl);
                            // Same success path as the other service: the playable URL replaces
                            // the torrent's entry and playStream runs again with the torrent flag
                            // cleared.
                            stream.setUrl(playableUrl);
                            stream.setTorrent(false);
                            playStream(stream);
                        });
                    }

                    @Override
                    public void onError(String error) {
                        runOnUiThread(() -> {
                            Logger.e(TAG, "Premiumize unrestrict error: " + error);
                            Toast.makeText(LinksActivity.this, "Error: " + error, Toast.LENGTH_LONG).show();
                        });
                    }
                });
    }

    /**
     * Download the stream using Android's DownloadManager
     */
    private void downloadStream(Stream stream) {
        String streamUrl = stream.getUrl();

        // Download mode reaches this check before the one in playStream, so this is the only
        // empty-URL guard on the download path.
        if (streamUrl == null || streamUrl.isEmpty()) {
            Toast.makeText(this, "Stream URL is empty", Toast.LENGTH_SHORT).show();
            Logger.e(TAG, "Cannot download stream - URL is null or empty");
            return;
        }

        // Check if it's an HLS stream (.m3u8)
        boolean isHls = streamUrl.contains(".m3u8");
        // HLS gets only a warning. The URL is still enqueued, and getFileExtension gives it a
        // .m3u8 name.
        if (isHls) {
            Toast.makeText(this, "HLS streams (.m3u8) require a download manager app that supports HLS", Toast.LENGTH_LONG).show();
        }

        try {
            // Create download request
            android.app.DownloadManager.Request request = new android.app.DownloadManager.Request(
                    Uri.parse(streamUrl)
            );

            // Set title based on media type
            String downloadTitle = movieTitle;
            // With title "Show", season 1 and episode 2 the title is "Show - S1E2". Plus the
            // extension it becomes a file such as "Show - S1E2.mkv" in the public Downloads
            // folder.
            if ("tv".equals(mediaType) && season != null && episode != null) {
                downloadTitle = movieTitle + " - S" + season + "E" + episode;
            } else if ("anime".equals(mediaType) && episodeNumber != null) {
                downloadTitle = movieTitle + " - EP " + episodeNumber;
            }

            request.setTitle(downloadTitle);
            request.setDescription("From " + stream.getProvider());

            // Set headers if available
            if (stream.getHeaders() != null && !stream.getHeaders().isEmpty()) {
                // Each stream header is copied onto the request, so the download sends the same
                // headers that playback would.
                for (java.util.Map.Entry<String, String> header : stream.getHeaders().entrySet()) {
                    request.addRequestHeader(header.getKey(), header.getValue());
                }
            }

            // Set destination
            request.setDestinationInExternalPublicDir(
                    android.os.Environment.DIRECTORY_DOWNLOADS,
                    downloadTitle + getFileExtension(streamUrl)
            );

            // Show notification while downloading and after completion
            request.setNotificationVisibility(android.app.DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            // Metered and roaming networks are both allowed.
            request.setAllowedOverMetered(true);
            request.setAllowedOverRoaming(true);

            // Get DownloadManager service
            android.app.DownloadManager downloadManager = (android.app.DownloadManager)
                    getSystemService(DOWNLOAD_SERVICE);

            // getSystemService can return null, so that case gets its own toast instead of an
            // enqueue.
            if (downloadManager != null) {
                // enqueue returns an id right away; the transfer itself runs in the system
                // download service.
                long downloadId = downloadManager.enqueue(request);

                Toast.makeText(this,
                        "Download started: " + downloadTitle,
                        Toast.LENGTH_SHORT).show();

                Logger.d(TAG, "Download started with ID: " + downloadId);
            } else {
                Toast.makeText(this, "Download manager not available", Toast.LENGTH_SHORT).show();
            }

        } catch (Exception e) {
            Logger.e(TAG, "Error starting download", e);
            Toast.makeText(this, "Error starting download: " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Get file extension from URL
     */
    private String getFileExtension(String url) {
        // Try to extract extension from URL
        if (url.contains(".mp4")) {
            // The checks look anywhere in the URL, query string included, and run in this order.
            // So a URL containing both ".mp4" and ".m3u8" gets ".mp4".
            return ".mp4";
        } else if (url.contains(".mkv")) {
            return ".mkv";
        } else if (url.contains(".avi")) {
            return ".avi";
        } else if (url.contains(".m3u8")) {
            return ".m3u8";
        } else {
            // Anything not recognised, such as a URL with no extension, is saved as .mp4.
            return ".mp4"; // Default extension
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (sysalinApi != null) {
            sysalinApi.shutdown();
        }
        if (executorService != null) {
            // shutdown refuses new tasks but does not interrupt a search that is already running,
            // and any queued retry still runs.
            executorService.shutdown();
        }
    }

    final void addLog(String message) {
        // The default grey is used for neutral progress lines.
        addLog(message, "#AAAAAA");
    }

    final void addLog(String message, String color) {
        // All the work is posted, so the worker and the provider callbacks can log without
        // touching views.
        mainHandler.post(() -> {
            // The timestamp is taken when the post runs on the main thread, not when addLog was
            // called.
            String timestamp = timeFormat.format(new Date());
            // Build HTML with colors
            logBuffer.append("<font color='#666666'>[").append(timestamp).append("]</font> ");
            // Each entry adds a grey time prefix and a coloured message followed by <br/>, e.g.
            // "[14:03:07] ✓ X found 3 stream(s)". The whole buffer is then parsed again into the
            // viewer.
            logBuffer.append("<font color='").append(color).append("'>").append(message).append("</font><br/>");

            // FROM_HTML_MODE_LEGACY exists from API 24 (N) on; older devices use the one-argument
            // fromHtml.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                logViewer.setText(android.text.Html.fromHtml(logBuffer.toString(), android.text.Html.FROM_HTML_MODE_LEGACY));
            } else {
                logViewer.setText(android.text.Html.fromHtml(logBuffer.toString()));
            }

            // Auto-scroll to bottom
            logScroll.post(() -> logScroll.fullScroll(View.FOCUS_DOWN));
        });
    }

    private void clearLog() {
        mainHandler.post(() -> {
            // The buffer and the view are reset together, so the next addLog starts a fresh log
            // instead of re-rendering old entries.
            logBuffer.setLength(0);
            logViewer.setText("");
        });
    }
}
