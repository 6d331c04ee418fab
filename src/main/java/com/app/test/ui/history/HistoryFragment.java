/*
 * Shows the user's watch history in five horizontal lists (movies, TV shows, live TV, anime,
 * adult), each with an empty-state label, and reopens an item when it is tapped. The lists are
 * re-read from WatchlistDatabaseHelper in onCreateView and again on every onResume, so changes
 * made on other screens appear when the user comes back. Tapping a movie, show, anime or adult
 * item starts its details screen. Tapping a live TV item first gets a playable stream URL and
 * headers: straight from the stored link, through one of two Retrofit link services, or by
 * downloading and decoding a page on a background thread. The result then goes to the player
 * chooser. One shared progress dialog covers these lookups, and the database helper and executor
 * are released in onDestroy.
 */
package com.app.test.ui.history;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.test.AdultDetailsActivity;
import com.app.test.AnimeDetailsActivity;
import com.app.test.MovieDetailsActivity;
import com.app.test.PlayerActivity;
import com.app.test.PlayerSelectionDialog;
import com.app.test.R;
import com.app.test.SettingsFragment;
import com.app.test.TvShowDetailsActivity;
import com.app.test.adapters.HistoryAdapter;
import com.app.test.api.LiveTvApiClient;
import com.app.test.database.WatchlistDatabaseHelper;
import com.app.test.database.WatchlistDatabaseHelper.WatchProgress;
import com.app.test.models.DDLLinkResponse;
import com.app.test.models.TVNowLinkResponse;
import com.app.test.utils.CDNLiveDecoder;
import com.app.test.utils.Logger;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HistoryFragment extends Fragment {

    private static final String TAG = "HistoryFragment";
    /**
     * Limit passed to every getWatchHistory call, so each section holds at most 20 rows, whatever
     * the content type.
     */
    private static final int HISTORY_LIMIT = 20;

    private RecyclerView moviesHistoryRecycler;
    private RecyclerView tvShowsHistoryRecycler;
    private RecyclerView liveTvHistoryRecycler;
    private RecyclerView animeHistoryRecycler;
    private RecyclerView adultHistoryRecycler;
    
    private TextView moviesHistoryEmpty;
    private TextView tvShowsHistoryEmpty;
    private TextView liveTvHistoryEmpty;
    private TextView animeHistoryEmpty;
    private TextView adultHistoryEmpty;
    
    private HistoryAdapter moviesAdapter;
    private HistoryAdapter tvShowsAdapter;
    private HistoryAdapter liveTvAdapter;
    private HistoryAdapter animeAdapter;
    private HistoryAdapter adultAdapter;
    
    /**
     * Created in onCreate and closed in onDestroy, so it lives as long as the fragment, not the
     * view. It serves both the list queries and the write in playWithExternalPlayer.
     */
    private WatchlistDatabaseHelper dbHelper;
    
    /**
     * A single worker thread, so page fetches for live streams run one at a time in the order they
     * were tapped. It is shut down in onDestroy, after which execute no longer accepts tasks.
     */
    private ExecutorService executorService;
    /**
     * Created lazily by showLoading and reused after that, so there is never more than one loading
     * dialog. It is made non-cancelable, so only hideLoading closes it.
     */
    private ProgressDialog loadingDialog;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Made here, not in onCreateView, so a recreated view reuses the same helper and the close
        // in onDestroy matches exactly one open.
        dbHelper = new WatchlistDatabaseHelper(getContext());
        executorService = Executors.newSingleThreadExecutor();
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_history, container, false);
        
        initViews(view);
        setupRecyclerViews();
        // On first display onResume runs right after this and loads again. That is harmless
        // because each load re-queries and re-applies visibility from scratch.
        loadHistory();
        
        return view;
    }
    
    @Override
    public void onResume() {
        super.onResume();
        loadHistory(); // Refresh history when fragment becomes visible
    }
    
    /**
     * Binds each section's list and empty label. The code later calls setVisibility on all ten
     * views without null checks, so every id must exist in fragment_history.
     */
    private void initViews(View view) {
        moviesHistoryRecycler = view.findViewById(R.id.movies_history_recycler);
        moviesHistoryEmpty = view.findViewById(R.id.movies_history_empty);
        
        tvShowsHistoryRecycler = view.findViewById(R.id.tv_shows_history_recycler);
        tvShowsHistoryEmpty = view.findViewById(R.id.tv_shows_history_empty);
        
        liveTvHistoryRecycler = view.findViewById(R.id.live_tv_history_recycler);
        liveTvHistoryEmpty = view.findViewById(R.id.live_tv_history_empty);
        
        animeHistoryRecycler = view.findViewById(R.id.anime_history_recycler);
        animeHistoryEmpty = view.findViewById(R.id.anime_history_empty);
        
        adultHistoryRecycler = view.findViewById(R.id.adult_history_recycler);
        adultHistoryEmpty = view.findViewById(R.id.adult_history_empty);
    }
    
    /**
     * All five lists scroll horizontally and start with null data until loadHistory fills them.
     * They share one click handler, which dispatches on the item's contentType rather than on the
     * list that was tapped. The boolean argument is true only for the movies adapter.
     */
    private void setupRecyclerViews() {
        // Movies History RecyclerView
        LinearLayoutManager moviesLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        moviesHistoryRecycler.setLayoutManager(moviesLayoutManager);
        moviesAdapter = new HistoryAdapter(getContext(), null, true, this::onHistoryItemClick);
        moviesHistoryRecycler.setAdapter(moviesAdapter);
        
        // TV Shows History RecyclerView
        LinearLayoutManager tvShowsLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        tvShowsHistoryRecycler.setLayoutManager(tvShowsLayoutManager);
        tvShowsAdapter = new HistoryAdapter(getContext(), null, false, this::onHistoryItemClick);
        tvShowsHistoryRecycler.setAdapter(tvShowsAdapter);
        
        // Live TV History RecyclerView
        LinearLayoutManager liveTvLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        liveTvHistoryRecycler.setLayoutManager(liveTvLayoutManager);
        liveTvAdapter = new HistoryAdapter(getContext(), null, false, this::onHistoryItemClick);
        liveTvHistoryRecycler.setAdapter(liveTvAdapter);
        
        // Anime History RecyclerView
        LinearLayoutManager animeLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        animeHistoryRecycler.setLayoutManager(animeLayoutManager);
        animeAdapter = new HistoryAdapter(getContext(), null, false, this::onHistoryItemClick);
        animeHistoryRecycler.setAdapter(animeAdapter);
        
        // Adult History RecyclerView
        LinearLayoutManager adultLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        adultHistoryRecycler.setLayoutManager(adultLayoutManager);
        adultAdapter = new HistoryAdapter(getContext(), null, false, this::onHistoryItemClick);
        adultHistoryRecycler.setAdapter(adultAdapter);
    }
    
    /**
     * Runs one query per section on the calling thread. The type keys "movie", "tv", "livetv",
     * "anime" and "adult" are the same strings that onHistoryItemClick switches on.
     */
    private void loadHistory() {
        Logger.d(TAG, "Loading watch history...");
        
        // Load Movies History
        List<WatchProgress> moviesHistory = dbHelper.getWatchHistory("movie", HISTORY_LIMIT);
        updateSection(moviesHistory, moviesAdapter, moviesHistoryRecycler, moviesHistoryEmpty, "Movies");
        
        // Load TV Shows History
        List<WatchProgress> tvShowsHistory = dbHelper.getWatchHistory("tv", HISTORY_LIMIT);
        updateSection(tvShowsHistory, tvShowsAdapter, tvShowsHistoryRecycler, tvShowsHistoryEmpty, "TV Shows");
        
        // Load Live TV History
        List<WatchProgress> liveTvHistory = dbHelper.getWatchHistory("livetv", HISTORY_LIMIT);
        updateSection(liveTvHistory, liveTvAdapter, liveTvHistoryRecycler, liveTvHistoryEmpty, "Live TV");
        
        // Load Anime History
        List<WatchProgress> animeHistory = dbHelper.getWatchHistory("anime", HISTORY_LIMIT);
        updateSection(animeHistory, animeAdapter, animeHistoryRecycler, animeHistoryEmpty, "Anime");
        
        // Load Adult History (only if parental controls allow)
        if (SettingsFragment.shouldShowAdultInLists(requireContext())) {
            // The title hidden by hideAdultSection is shown again once adult lists are allowed
            if (getView() != null) getView().findViewById(R.id.adult_history_title).setVisibility(View.VISIBLE);
            // The parental setting is checked on every load, so turning it on or off takes effect
            // on the next resume without recreating the fragment.
            List<WatchProgress> adultHistory = dbHelper.getWatchHistory("adult", HISTORY_LIMIT);
            updateSection(adultHistory, adultAdapter, adultHistoryRecycler, adultHistoryEmpty, "Adult");
        } else {
            hideAdultSection();
        }
    }
    
    /**
     * A null list and an empty list are handled the same way. The adapter is updated only when
     * there are rows, so after a section goes from 3 items to none, the 3 old items stay in the
     * hidden adapter while the label shows.
     */
    private void updateSection(List<WatchProgress> history, HistoryAdapter adapter, 
                              RecyclerView recyclerView, TextView emptyView, String sectionName) {
        if (history != null && !history.isEmpty()) {
            adapter.updateHistory(history);
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            Logger.d(TAG, sectionName + " history: " + history.size() + " items");
        } else {
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            Logger.d(TAG, sectionName + " history: empty");
        }
    }
    
    /**
     * Unlike an empty section, both the list and the empty label are set to GONE, so nothing of
     * the section is visible. When this runs from onCreateView, getView() is still null, so the
     * title is only hidden by the load in onResume that follows.
     */
    private void hideAdultSection() {
        adultHistoryRecycler.setVisibility(View.GONE);
        adultHistoryEmpty.setVisibility(View.GONE);
        
        // Hide the section title if we can access it
        View rootView = getView();
        if (rootView != null) {
            TextView adultTitle = rootView.findViewById(R.id.adult_history_title);
            if (adultTitle != null) {
                adultTitle.setVisibility(View.GONE);
            }
        }
        
        Logger.d(TAG, "Adult section hidden by parental controls");
    }
    
    /**
     * Builds one details Intent for the item's type, or starts a live stream lookup. Any parse
     * failure or missing data ends in a toast and a return, with no navigation.
     */
    private void onHistoryItemClick(WatchProgress item) {
        Logger.d(TAG, "History item clicked: " + item.contentId + " - " + item.title + " (type: " + item.contentType + ")");
        
        // Navigate to appropriate details or continue watching
        Intent intent;
        
        // contentType must be non-null, since switching on a null String throws
        // NullPointerException. Values other than the five cases fall to default.
        switch (item.contentType) {
            case "tv":
                // Extract TV show ID from the second part of the content ID
                String[] parts = item.contentId.split("_");
                if (parts.length >= 2) {
                    try {
                        int tvShowId = Integer.parseInt(parts[1]);
                        intent = new Intent(getContext(), TvShowDetailsActivity.class);
                        intent.putExtra("tv_show_id", tvShowId);
                        Logger.d(TAG, "Opening TV show ID: " + tvShowId);
                    } catch (NumberFormatException e) {
                        Logger.e(TAG, "Invalid TV show ID: " + parts[1], e);
                        Toast.makeText(getContext(), "Error: Invalid TV show ID", Toast.LENGTH_SHORT).show();
                        return;
                    }
                } else {
                    Toast.makeText(getContext(), "Error: Invalid TV show format", Toast.LENGTH_SHORT).show();
                    return;
                }
                break;
            case "movie":
                // Extract movie ID from content ID (format: movie_12345)
                String movieIdStr = item.contentId.replace("movie_", "");
                try {
                    int movieId = Integer.parseInt(movieIdStr);
                    intent = new Intent(getContext(), MovieDetailsActivity.class);
                    intent.putExtra("movie_id", movieId);
                    Logger.d(TAG, "Opening movie ID: " + movieId);
                } catch (NumberFormatException e) {
                    Logger.e(TAG, "Invalid movie ID: " + movieIdStr, e);
                    Toast.makeText(getContext(), "Error: Invalid movie ID", Toast.LENGTH_SHORT).show();
                    return;
                }
                break;
            case "anime":
                // Anime needs a stored animeId to open its details
                if (item.animeId != null && !item.animeId.isEmpty()) {
                    // We have anime ID, open anime details to select episode
                    intent = new Intent(getContext(), AnimeDetailsActivity.class);
                    intent.putExtra("anime_id", item.animeId);
                    Logger.d(TAG, "Opening anime ID: " + item.animeId);
                } else {
                    // No anime ID stored, show user-friendly message
                    Toast.makeText(getContext(), 
                        "Please continue watching \"" + item.title + "\" from the Anime section", 
                        Toast.LENGTH_LONG).show();
                    Logger.d(TAG, "Anime clicked from history without animeId: " + item.title);
                    return;
                }
                break;
            case "adult":
                // The adult id stays a string and is not parsed, so any remainder is accepted.
                // "adult_abc" opens video "abc", and an id without the prefix is passed through
                // unchanged.
                String adultVideoId = item.contentId.replace("adult_", "");
                intent = new Intent(getContext(), AdultDetailsActivity.class);
                intent.putExtra("video_id", adultVideoId);
                Logger.d(TAG, "Opening adult video ID: " + adultVideoId);
                break;
            // This branch never reaches the startActivity below: every path plays, starts an async
            // lookup, or shows a toast, and then returns. The three host checks come before the
            // pkId check, so those links work even when pkId is null, and the first host that
            // matches wins.
            case "livetv":
                // For Live TV, resume playback using the stored pk_id and links_url to fetch the stream URL
                Logger.d(TAG, "Live TV from history - Title: " + item.title + ", linksUrl: " + item.linksUrl + ", pkId: " + item.pkId);
                
                // Check if it's a CDN Live stream
                if (item.linksUrl != null && item.linksUrl.contains("cdn-live.tv")) {
                    Logger.d(TAG, "Resolving CDN Live stream from history: " + item.title);
                    Toast.makeText(getContext(), "Loading CDN Live stream...", Toast.LENGTH_SHORT).show();
                    resolveCDNLiveStreamAndShowPlayerSelection(item);
                } else if (item.linksUrl != null && item.linksUrl.contains("pluto.tv")) {
                    // Pluto TV channel - use linksUrl as direct stream URL
                    Logger.d(TAG, "Playing Pluto TV channel from history: " + item.title);
                    // The stored link is itself the stream, so there is no lookup. Null headers
                    // mean the player gets no header extras.
                    playLiveTvWithPlayerSelection(item, item.linksUrl, null);
                } else if (item.linksUrl != null && item.linksUrl.contains("iptv-org.github.io")) {
                    // IPTV Org channel - use linksUrl as direct stream URL
                    Logger.d(TAG, "Playing IPTV Org channel from history: " + item.title);
                    playLiveTvWithPlayerSelection(item, item.linksUrl, null);
                } else if (item.pkId != null && item.linksUrl != null && !item.linksUrl.isEmpty()) {
                    Logger.d(TAG, "Fetching Live TV stream: pk_id=" + item.pkId + ", links_url=" + item.linksUrl);
                    Toast.makeText(getContext(), "Loading stream...", Toast.LENGTH_SHORT).show();
                    
                    // Check if it's a TVNOW channel or DDL channel
                    if (item.linksUrl.contains("tvnow.to")) {
                        // Use TVNOW API
                        fetchTVNowLinkAndShowPlayerSelection(item);
                    } else {
                        // Use DDL API
                        fetchDDLLinkAndShowPlayerSelection(item);
                    }
                } else {
                    // If we don't have the necessary data, show a message
                    Logger.w(TAG, "Cannot determine stream source - linksUrl: " + item.linksUrl + ", pkId: " + item.pkId);
                    Toast.makeText(getContext(), 
                        "Cannot replay Live TV from history. Stream info not available.", 
                        Toast.LENGTH_LONG).show();
                }
                // Returning here keeps the never-assigned intent from being used, which Java's
                // definite-assignment rule requires.
                return;
            default:
                Toast.makeText(getContext(), "Unknown content type: " + item.contentType, Toast.LENGTH_SHORT).show();
                Logger.w(TAG, "Unknown content type: " + item.contentType);
                return;
        }
        
        // Reached only by the tv, movie, adult and anime-with-id cases.
        startActivity(intent);
    }
    
    /**
     * Posts the stored linksUrl to the DDL service. Retrofit on Android runs the callbacks on the
     * main thread. A non-null source from a successful response is played with the headers the API
     * returned; every other outcome closes the dialog and shows a toast.
     */
    private void fetchDDLLinkAndShowPlayerSelection(WatchProgress item) {
        Logger.d(TAG, "Fetching DDL link for: " + item.title + ", linksUrl: " + item.linksUrl);
        showLoading("Fetching stream for " + item.title + "...");
        
        LiveTvApiClient.getDDLApiService().getDDLLink(item.linksUrl).enqueue(new Callback<DDLLinkResponse>() {
            @Override
            public void onResponse(Call<DDLLinkResponse> call, Response<DDLLinkResponse> response) {
                if (!isAdded()) return;
                Logger.d(TAG, "DDL API response code: " + response.code());
                if (response.isSuccessful() && response.body() != null) {
                    DDLLinkResponse.DDLLinkData data = response.body().getData();
                    Logger.d(TAG, "DDL response data: " + (data != null ? "present" : "null"));
                    if (data != null) {
                        Logger.d(TAG, "DDL source: " + data.getSource());
                    }
                    if (data != null && data.getSource() != null) {
                        hideLoading();
                        Map<String, String> ddlHeaders = data.getHeaders();
                        // An empty map replaces a null one so the log line can call toString.
                        // Further on, empty and null headers behave the same: neither adds header
                        // extras.
                        if (ddlHeaders == null) ddlHeaders = new HashMap<>();
                        Logger.d(TAG, "DDL Headers from API: " + ddlHeaders.toString());
                        playLiveTvWithPlayerSelection(item, data.getSource(), ddlHeaders);
                    } else {
                        hideLoading();
                        Toast.makeText(getContext(), "Stream not available", Toast.LENGTH_SHORT).show();
                        Logger.e(TAG, "DDL data or source is null");
                    }
                } else {
                    hideLoading();
                    Toast.makeText(getContext(), "Failed to fetch stream", Toast.LENGTH_SHORT).show();
                    Logger.e(TAG, "DDL API error: " + response.code() + ", body: " + (response.body() != null ? "present" : "null"));
                }
            }
            
            @Override
            public void onFailure(Call<DDLLinkResponse> call, Throwable t) {
                if (!isAdded()) return;
                hideLoading();
                Toast.makeText(getContext(), "Network error", Toast.LENGTH_SHORT).show();
                Logger.e(TAG, "DDL API failure: " + t.getMessage(), t);
            }
        });
    }
    
    /**
     * Unlike the DDL path, this lookup is keyed by pkId, not by the stored link. The caller has
     * already checked that pkId is non-null.
     */
    private void fetchTVNowLinkAndShowPlayerSelection(WatchProgress item) {
        showLoading("Fetching stream for " + item.title + "...");
        
        LiveTvApiClient.getTVNowApiService().getTVNowLink(item.pkId).enqueue(new Callback<TVNowLinkResponse>() {
            @Override
            public void onResponse(Call<TVNowLinkResponse> call, Response<TVNowLinkResponse> response) {
                if (!isAdded()) return;
                if (response.isSuccessful() && response.body() != null) {
                    List<TVNowLinkResponse.TVNowLink> links = response.body().getLinks();
                    if (links != null && !links.isEmpty()) {
                        // Only the first link entry is read; any further entries in the response
                        // are ignored.
                        TVNowLinkResponse.TVNowLink link = links.get(0);
                        String streamUrl = null;
                        String userAgent = null;
                        
                        List<TVNowLinkResponse.TVNowUrlItem> urls = link.getUrl();
                        if (urls != null) {
                            for (TVNowLinkResponse.TVNowUrlItem urlItem : urls) {
                                // The placeholder text "Link" is not a URL and is skipped, so after
                                // the loop streamUrl holds the last other non-empty link and
                                // userAgent holds the last non-null user agent. The two values can
                                // come from different entries in the list.
                                if ("Link".equals(urlItem.getLink())) {
                                    // Placeholder, not a URL
                                } else if (urlItem.getLink() != null && !urlItem.getLink().isEmpty()) {
                                    streamUrl = urlItem.getLink();
                                }
                                if (urlItem.getUserAgent() != null) {
                                    userAgent = urlItem.getUserAgent();
                                }
                            }
                        }
                        
                        // Example: entries [{link "Link", agent "A"}, {link "u1", agent null}]
                        // give stream "u1" with User-Agent "A". If every link is the placeholder,
                        // null or empty, streamUrl stays null and the "No stream available" toast
                        // shows.
                        if (streamUrl != null) {
                            hideLoading();
                            Map<String, String> streamHeaders = new HashMap<>();
                            if (userAgent != null) {
                                streamHeaders.put("User-Agent", userAgent);
                            }
                            playLiveTvWithPlayerSelection(item, streamUrl, streamHeaders);
                        } else {
                            hideLoading();
                            Toast.makeText(getContext(), "No stream available", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        hideLoading();
                        Toast.makeText(getContext(), "No links available", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    hideLoading();
                    Toast.makeText(getContext(), "Failed to fetch stream", Toast.LENGTH_SHORT).show();
                    Logger.e(TAG, "TVNOW API error: " + response.code());
                }
            }
            
            @Override
            public void onFailure(Call<TVNowLinkResponse> call, Throwable t) {
                if (!isAdded()) return;
                hideLoading();
                Toast.makeText(getContext(), "Network error", Toast.LENGTH_SHORT).show();
                Logger.e(TAG, "TVNOW API failure", t);
            }
        });
    }
    
    /**
     * Used by the direct, DDL and TVNOW paths. Passing no source link means the internal player
     * receives the item's own linksUrl as its replay link.
     */
    private void playLiveTvWithPlayerSelection(WatchProgress item, String streamUrl, Map<String, String> headers) {
        playLiveTvWithPlayerSelection(item, streamUrl, headers, null);
    }
    
    /**
     * The preference "always_ask" opens the chooser dialog and "internal" plays in the app. Any
     * other value is used as the package name of an external player.
     */
    private void playLiveTvWithPlayerSelection(WatchProgress item, String streamUrl, Map<String, String> headers, String sourceLinksUrl) {
        // Check player preference
        String playerPref = SettingsFragment.getDefaultPlayer(requireContext());
        Logger.d(TAG, "Player preference: " + playerPref);
        
        if ("always_ask".equals(playerPref)) {
            // Check if fragment is still attached before showing dialog
            if (isAdded() && !isStateSaved()) {
                PlayerSelectionDialog dialog = new PlayerSelectionDialog();
                dialog.setPlayerSelectionListener(player -> {
                    if (player.isInternalPlayer) {
                        playWithInternalPlayer(item, streamUrl, headers, sourceLinksUrl);
                    } else {
                        playWithExternalPlayer(item, streamUrl, headers, player.packageName);
                    }
                });
                dialog.show(getParentFragmentManager(), "player_selection");
            } else {
                Logger.w(TAG, "Cannot show dialog - fragment not attached or state already saved");
            }
        } else if ("internal".equals(playerPref)) {
            playWithInternalPlayer(item, streamUrl, headers, sourceLinksUrl);
        } else {
            playWithExternalPlayer(item, streamUrl, headers, playerPref);
        }
    }
    
    /**
     * Season and episode are fixed at 0 and content_type at "livetv", whatever type the item has,
     * because only live streams come here.
     */
    private void playWithInternalPlayer(WatchProgress item, String streamUrl, Map<String, String> headers, String sourceLinksUrl) {
        Intent intent = new Intent(getContext(), PlayerActivity.class);
        intent.putExtra("stream_url", streamUrl);
        intent.putExtra("stream_title", item.title);
        intent.putExtra("content_id", item.contentId);
        intent.putExtra("content_type", "livetv");
        intent.putExtra("poster_path", item.posterPath);
        intent.putExtra("season", 0);
        intent.putExtra("episode", 0);
        
        // Pass pk_id and links_url for Live TV replay functionality
        if (item.pkId != null) {
            intent.putExtra("live_tv_pk_id", item.pkId);
        }
        if (item.linksUrl != null) {
            intent.putExtra("live_tv_links_url", item.linksUrl);
        }
        
        // Override links_url with sourceLinksUrl if provided (e.g. for CDN Live)
        if (sourceLinksUrl != null) {
            intent.putExtra("live_tv_links_url", sourceLinksUrl);
        }
        
        // Each header becomes one string entry in a Bundle under its own name. A null or empty map
        // adds no stream_headers extra at all.
        if (headers != null && !headers.isEmpty()) {
            Bundle headersBundle = new Bundle();
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                headersBundle.putString(entry.getKey(), entry.getValue());
            }
            intent.putExtra("stream_headers", headersBundle);
        }
        
        startActivity(intent);
    }
    
    /**
     * The history save comes first in the same try block, so it stays recorded even if the launch
     * below throws. The two 0L arguments are passed as literals for every live item.
     */
    private void playWithExternalPlayer(WatchProgress item, String streamUrl, Map<String, String> headers, String packageName) {
        try {
            // Save Live TV to watch history before opening external player
            dbHelper.saveWatchProgress(
                item.contentId,
                item.contentType,
                item.title,
                item.posterPath,
                item.season,
                item.episode,
                0L,
                0L,
                item.animeId,
                item.pkId,
                item.linksUrl
            );
            Logger.d(TAG, "Updated Live TV history before external player: " + item.contentId);
            
            Intent intent = new Intent(Intent.ACTION_VIEW);
            Uri uri = Uri.parse(streamUrl);
            intent.setDataAndType(uri, "video/*");
            // The intent is limited to the chosen package. If that app cannot handle it,
            // startActivity throws and the catch shows the message in a toast.
            intent.setPackage(packageName);
            
            if (headers != null && !headers.isEmpty()) {
                // Headers are flattened into alternating name and value: {Origin:o, Referer:r}
                // becomes ["Origin","o","Referer","r"]. The pairs follow the map's iteration
                // order, which HashMap does not fix.
                List<String> headerList = new ArrayList<>();
                for (Map.Entry<String, String> entry : headers.entrySet()) {
                    headerList.add(entry.getKey());
                    headerList.add(entry.getValue());
                }
                intent.putExtra("headers", headerList.toArray(new String[0]));
            }

            intent.putExtra("title", item.title);

            startActivity(intent);
        } catch (Exception e) {
            Logger.e(TAG, "Error opening external player", e);
            Toast.makeText(getContext(), "Error opening player: " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }
    
    /**
     * Does nothing when the activity is gone or finishing. If the dialog is already showing, only
     * its message changes, so a second lookup replaces the first one's text instead of opening a
     * second dialog.
     */
    private void showLoading(String message) {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(getActivity());
            loadingDialog.setCancelable(false);
        }
        loadingDialog.setMessage(message);
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    /**
     * Does nothing when no dialog exists or it is not showing, so every callback path can call it
     * without first checking whether showLoading ran.
     */
    private void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Runs on the executor: a GET of the stored page, which must return 200, the whole body read
     * as text, then CDNLiveDecoder to pull out the playlist URL. The result goes back to the UI
     * thread. The caller's contains check guarantees linksUrl is non-null.
     */
    private void resolveCDNLiveStreamAndShowPlayerSelection(WatchProgress item) {
        // Show loading dialog
        showLoading("Resolving CDN Live stream...");
        
        executorService.execute(() -> {
            HttpURLConnection conn = null;
            try {
                // Fetch the page at the stored linksUrl
                String url = item.linksUrl;
                URL urlObj = new URL(url);
                conn = (HttpURLConnection) urlObj.openConnection();
                conn.setRequestMethod("GET");
                conn.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36");
                // Connect and read each time out after 10000 ms, so a stalled host ends in the
                // catch block instead of holding the single worker thread forever.
                conn.setConnectTimeout(10000);
                conn.setReadTimeout(10000);
                
                int responseCode = conn.getResponseCode();
                if (responseCode != HttpURLConnection.HTTP_OK) {
                    // Any non-200 status becomes an exception and takes the catch path, so a 404
                    // shows the toast "Error: HTTP Error: 404".
                    throw new Exception("HTTP Error: " + responseCode);
                }
                
                BufferedReader reader = new BufferedReader(
                    new InputStreamReader(conn.getInputStream()));
                StringBuilder response = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    // Lines are joined with "\n", so the decoder always sees LF line endings
                    // whatever the server sent.
                    response.append(line).append("\n");
                }
                reader.close();
                
                final String htmlContent = response.toString();
                
                // Decode the CDN Live stream URL
                final String streamUrl = CDNLiveDecoder.extractPlaylistUrl(htmlContent);
                
                // With no activity the result is dropped silently. The isAdded check inside covers
                // a fragment that was detached while the fetch ran.
                if (getActivity() != null) {
                    getActivity().runOnUiThread(() -> {
                        if (!isAdded()) return;
                        hideLoading();
                        if (streamUrl != null && !streamUrl.isEmpty()) {
                            // Use decoded URL with proper headers for CDN Live
                            Map<String, String> cdnHeaders = new HashMap<>();
                            // These fixed Origin and Referer values go to either player. Here url
                            // equals item.linksUrl, so the override in playWithInternalPlayer
                            // writes the same link again.
                            cdnHeaders.put("Origin", "https://cdn-live.tv");
                            cdnHeaders.put("Referer", "https://cdn-live.tv/");
                            // Pass the original URL so replay works from history
                            playLiveTvWithPlayerSelection(item, streamUrl, cdnHeaders, url); 
                        } else {
                            Toast.makeText(getContext(), "Failed to extract CDN Live stream URL", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            } catch (Exception e) {
                Logger.e(TAG, "Error resolving CDN Live stream from history", e);
                if (getActivity() != null) {
                    getActivity().runOnUiThread(() -> {
                        if (!isAdded()) return;
                        hideLoading();
                        Toast.makeText(getContext(), "Error: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                    });
                }
            } finally {
                // Runs on every path, including exceptions, so the connection is released whether
                // the fetch worked or not.
                if (conn != null) conn.disconnect();
            }
        });
    }

    
    /**
     * The executor shuts down without interrupting a fetch in progress. If that fetch finishes
     * later, its UI callback returns early because isAdded is then false. hideLoading closes any
     * dialog still open.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (dbHelper != null) dbHelper.close();
        if (executorService != null) executorService.shutdown();
        hideLoading();
    }
}
