/*
 * Shows a grid of live TV channels from one selectable source and starts playback when a channel
 * is picked. loadChannels clears allChannels, bumps loadGeneration and calls one loader. That
 * loader fills allChannels from a Retrofit call or from an M3U download on the single-thread
 * executor, sorts it by name and passes the output of getFilteredChannels to the adapter. The
 * letter filter and the search text are then applied in memory to that list. A click is routed by
 * currentSource to a resolver, which turns the channel into stream URLs and headers. Playback then
 * goes to PlayerActivity, to an external app, or to a chooser dialog, depending on the
 * default-player setting.
 */
package com.app.test.ui.livetv;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;

import com.app.test.PlayerActivity;
import com.app.test.PlayerSelectionDialog;
import com.app.test.R;
import com.app.test.SettingsFragment;
import com.app.test.adapters.LiveTvAdapter;
import com.app.test.api.LiveTvApiClient;
import com.app.test.api.LiveTvApiService;
import com.app.test.database.WatchlistDatabaseHelper;
import com.app.test.models.CDNLiveChannel;
import com.app.test.models.CDNLiveResponse;
import com.app.test.models.DDLChannelResponse;
import com.app.test.models.DDLLinkResponse;
import com.app.test.models.LiveTvChannel;
import com.app.test.models.TVNowChannelResponse;
import com.app.test.models.TVNowLinkResponse;
import com.app.test.models.TVNowResponse;
import com.app.test.utils.CDNLiveDecoder;
import com.app.test.utils.Logger;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Live TV Fragment - Displays live TV channels from the selected source
 */
public class LiveTvFragment extends Fragment {
    
    /**
     * showContent, showEmpty, showError and showLoading(true) each make one of these four
     * containers visible and hide the other three; the views are found again in initViews for
     * every new view.
     */
    private GridView liveTvGrid;
    private LinearLayout loadingLayout;
    private LinearLayout errorLayout;
    private LinearLayout emptyLayout;
    private TextView errorText;
    private Button retryButton;
    
    /**
     * Holds the filtered and searched subset of allChannels, so grid positions index this
     * adapter's list, not allChannels.
     */
    private LiveTvAdapter liveTvAdapter;
    /**
     * Used for the default source's channel list and for the player-page source's list; the
     * per-channel link lookups fetch their service from LiveTvApiClient on each call instead.
     */
    private LiveTvApiService tvnowApiService;
    /**
     * Full list for the current source, sorted by name, before the letter filter and search are
     * applied; cleared by loadChannels and appended to by the loaders on the main thread.
     */
    private List<LiveTvChannel> allChannels;
    /**
     * A single worker thread, so player-page resolution and playlist downloads run one after
     * another in submit order; a long playlist download delays a stream resolve queued behind it.
     */
    private ExecutorService executorService;
    /**
     * Created lazily by showStreamLoading and reused for every later link lookup, so at most one
     * such dialog exists per fragment.
     */
    private ProgressDialog streamLoadingDialog;
    
    /**
     * Compared by equals in loadChannels and in both click handlers; a label that none of those
     * checks matches falls through to the default loader and the pkId click path.
     */
    private String currentSource = "UK TV Now";
    /**
     * "ALL" turns the letter filter off; any other value is matched against
     * LiveTvChannel.getFirstLetter, and a value starting with '#' matches channels whose first
     * letter is "#".
     */
    private String currentFilter = "ALL";
    /**
     * Never null; holds the trimmed search text, and an empty string means no search is applied.
     */
    private String currentSearchQuery = "";
    /** Counts loadChannels calls, so a reply to an earlier load is dropped. */
    private int loadGeneration;
    
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call the fragment's onCreateOptionsMenu and onOptionsItemSelected are not
        // invoked, so the filter and search items would not appear.
        setHasOptionsMenu(true);
        
        // Initialize API service
        tvnowApiService = LiveTvApiClient.getTVNowApiService();
        // Created here rather than in onCreateView so the list outlives view recreation;
        // loadChannels clears it before each reload.
        allChannels = new ArrayList<>();
        executorService = Executors.newSingleThreadExecutor();
    }
    
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Each new view starts a fresh load, so returning to this fragment re-fetches the current
        // source.
        View view = inflater.inflate(R.layout.fragment_live_tv, container, false);
        
        // Order matters: initViews finds liveTvGrid, which setupGridView uses, and both must run
        // before loadChannels calls showLoading on the found layouts.
        initViews(view);
        setupGridView();
        loadChannels();
        
        return view;
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        // The executor from onCreate serves every view this fragment makes, so it is shut down only
        // here. Tasks already queued still run to completion.
        if (executorService != null && !executorService.isShutdown()) {
            executorService.shutdown();
        }
        // Dismisses a link-lookup dialog that is still showing, since no callback will close it
        // once the fragment is gone.
        hideStreamLoading();
    }
    
    private void initViews(View view) {
        liveTvGrid = view.findViewById(R.id.live_tv_grid);
        loadingLayout = view.findViewById(R.id.loading_layout);
        errorLayout = view.findViewById(R.id.error_layout);
        emptyLayout = view.findViewById(R.id.empty_layout);
        errorText = view.findViewById(R.id.error_text);
        retryButton = view.findViewById(R.id.retry_button);
        
        // Retry resets the letter filter to "ALL" and reloads the same source; the search text is
        // kept.
        retryButton.setOnClickListener(v -> {
            resetAndReload();
        });
    }
    
    private void setupGridView() {
        // The adapter starts empty; a loader later fills it through updateChannels.
        liveTvAdapter = new LiveTvAdapter(getContext(), new ArrayList<>());
        liveTvGrid.setAdapter(liveTvAdapter);
        
        // Handle individual channel clicks from adapter
        liveTvAdapter.setOnChannelClickListener((channel, position) -> {
            // The route depends on currentSource, not on the channel's provider field; each branch
            // returns so only one resolver runs per click.
            if ("CDN Live".equals(currentSource)) {
                String playerUrl = channel.getStreamUrl();
                Logger.d("LiveTvFragment", "CDN Live channel selected: " + channel.getChannelName() + ", player URL: " + playerUrl);
                if (playerUrl != null && !playerUrl.isEmpty()) {
                    // For this source the stored stream URL is a player page, not a playable
                    // stream, so it must be fetched and parsed before playback.
                    resolveCDNLiveStream(channel, playerUrl);
                } else {
                    Toast.makeText(requireActivity(), "No stream link available", Toast.LENGTH_SHORT).show();
                }
                return;
            }
            
            if ("DDL".equals(currentSource)) {
                String linksUrl = channel.getLinksUrl();
                if (linksUrl != null && !linksUrl.isEmpty()) {
                    // DDL channels carry only a links URL; fetchDDLLink asks the API for the real
                    // source URL and headers.
                    fetchDDLLink(channel, linksUrl);
                } else {
                    Toast.makeText(requireActivity(), "No stream link available", Toast.LENGTH_SHORT).show();
                }
                return;
            }
            
            if ("Pluto TV".equals(currentSource)) {
                String streamUrl = channel.getStreamUrl();
                if (streamUrl != null && !streamUrl.isEmpty()) {
                    // The M3U sources already store a playable URL, so playback starts without a
                    // network lookup.
                    playPlutoTVChannel(channel, streamUrl);
                } else {
                    Toast.makeText(requireActivity(), "No stream link available", Toast.LENGTH_SHORT).show();
                }
                return;
            }
            
            if ("IPTV Org".equals(currentSource)) {
                String streamUrl = channel.getStreamUrl();
                if (streamUrl != null && !streamUrl.isEmpty()) {
                    playIPTVOrgChannel(channel, streamUrl);
                } else {
                    Toast.makeText(requireActivity(), "No stream link available", Toast.LENGTH_SHORT).show();
                }
                return;
            }
            
            // Default source: the numeric pkId is sent to the link API; a channel without one
            // cannot be played.
            Integer pkId = channel.getPkId();
            if (pkId != null) {
                fetchTVNowLink(channel, pkId);
            } else {
                Toast.makeText(requireActivity(), "No stream link available", Toast.LENGTH_SHORT).show();
            }
        });
        
        // Called again from onConfigurationChanged so the column count follows rotation and window
        // resizes.
        setGridViewColumns();
        
        // Configure GridView for TV/remote control support
        liveTvGrid.setFocusable(true);
        // Focusable for D-pad navigation but not in touch mode, so tapping does not leave a focus
        // highlight on the grid.
        liveTvGrid.setFocusableInTouchMode(false);
        liveTvGrid.setLongClickable(true);
        
        // Add D-pad key listener for manual long-press detection
        liveTvGrid.setOnKeyListener(new View.OnKeyListener() {
            // State kept across the events of one key press; a new first DOWN (repeat count 0)
            // resets both fields.
            private long keyDownTime = 0;
            private boolean longPressTriggered = false;
            // 500 ms of holding before repeat events count as a long press.
            private static final long LONG_PRESS_THRESHOLD_MS = 500;
            
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Handle DPAD_CENTER and ENTER keys
                if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) {
                    // Only a D-pad selection gives a position here; with none, the event is left
                    // to the grid by returning false.
                    int position = liveTvGrid.getSelectedItemPosition();
                    if (position == AdapterView.INVALID_POSITION) return false;
                    
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        // Record DOWN time on first press (not repeats)
                        if (event.getRepeatCount() == 0) {
                            keyDownTime = System.currentTimeMillis();
                            longPressTriggered = false;
                            Logger.d("LiveTvFragment", "Key DOWN - repeat: 0, time recorded");
                            // Returning false on the first DOWN leaves normal key handling to the
                            // grid.
                            return false; // Let click behavior work
                        }
                        
                        // Check for long press during repeat events
                        long holdDuration = System.currentTimeMillis() - keyDownTime;
                        Logger.d("LiveTvFragment", "Key DOWN - repeat: " + event.getRepeatCount() + ", held: " + holdDuration + "ms");
                        
                        if (!longPressTriggered && holdDuration >= LONG_PRESS_THRESHOLD_MS) {
                            longPressTriggered = true;
                            View selectedView = liveTvGrid.getSelectedView();
                            // Calls the listener set further down in this method directly, with
                            // the selected position and the adapter's item id, since a D-pad hold
                            // produces only repeat key events here.
                            if (selectedView != null && liveTvGrid.getOnItemLongClickListener() != null) {
                                Logger.d("LiveTvFragment", "D-pad long-press triggered on position: " + position);
                                liveTvGrid.getOnItemLongClickListener().onItemLongClick(
                                    liveTvGrid, selectedView, position, liveTvAdapter.getItemId(position));
                            }
                        }
                        // All repeat DOWNs are consumed whether or not the long press fired, so
                        // the grid never acts on them.
                        return true; // Consume repeat events
                    } else if (event.getAction() == KeyEvent.ACTION_UP) {
                        long duration = System.currentTimeMillis() - keyDownTime;
                        Logger.d("LiveTvFragment", "Key UP - duration: " + duration + "ms, longPressTriggered: " + longPressTriggered);
                        
                        // Example: DOWN then UP after 300 ms with no repeat past the threshold
                        // leaves longPressTriggered false, so this counts as a click.
                        if (!longPressTriggered) {
                            // Short press - trigger click
                            Logger.d("LiveTvFragment", "Short-press detected, triggering click");
                            // performItemClick reaches the OnItemClickListener set just below, so
                            // D-pad clicks and touch clicks share one routing.
                            liveTvGrid.performItemClick(liveTvGrid.getSelectedView(), position, liveTvAdapter.getItemId(position));
                        } else {
                            // Long press - suppress the click
                            Logger.d("LiveTvFragment", "Consuming UP after long-press");
                        }
                        // UP is consumed in both cases, so a click is never sent twice and the
                        // click after a long press is suppressed.
                        return true; // Consume UP event
                    }
                }
                return false;
            }
        });
        
        // Grid-level click routing; it is identical to the adapter's listener above, so the two
        // must be changed together.
        liveTvGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the adapter's filtered list, which is why getItem is used
                // instead of allChannels.
                LiveTvChannel channel = liveTvAdapter.getItem(position);
                
                if ("CDN Live".equals(currentSource)) {
                    String playerUrl = channel.getStreamUrl();
                    if (playerUrl != null && !playerUrl.isEmpty()) {
                        resolveCDNLiveStream(channel, playerUrl);
                    } else {
                        Toast.makeText(requireActivity(), "No stream link available", Toast.LENGTH_SHORT).show();
                    }
                    return;
                }
                
                if ("DDL".equals(currentSource)) {
                    String linksUrl = channel.getLinksUrl();
                    if (linksUrl != null && !linksUrl.isEmpty()) {
                        fetchDDLLink(channel, linksUrl);
                    } else {
                        Toast.makeText(requireActivity(), "No stream link available", Toast.LENGTH_SHORT).show();
                    }
                    return;
                }
                
                if ("Pluto TV".equals(currentSource)) {
                    String streamUrl = channel.getStreamUrl();
                    if (streamUrl != null && !streamUrl.isEmpty()) {
                        playPlutoTVChannel(channel, streamUrl);
                    } else {
                        Toast.makeText(requireActivity(), "No stream link available", Toast.LENGTH_SHORT).show();
                    }
                    return;
                }
                
                if ("IPTV Org".equals(currentSource)) {
                    String streamUrl = channel.getStreamUrl();
                    if (streamUrl != null && !streamUrl.isEmpty()) {
                        playIPTVOrgChannel(channel, streamUrl);
                    } else {
                        Toast.makeText(requireActivity(), "No stream link available", Toast.LENGTH_SHORT).show();
                    }
                    return;
                }
                
                Integer pkId = channel.getPkId();
                if (pkId != null) {
                    fetchTVNowLink(channel, pkId);
                } else {
                    Toast.makeText(requireActivity(), "No stream link available", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Forwards the long press to the item view's own performLongClick, so whatever long-click
        // handling the adapter gave that view runs, and its result tells the grid whether the
        // event was consumed.
        liveTvGrid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if (view != null) {
                    return view.performLongClick();
                }
                // A null view, possible when the D-pad path has no selected view, reports the long
                // press as not handled.
                return false;
            }
        });
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Recomputes columns from the new width in dp; the view is not rebuilt.
        setGridViewColumns();
    }

    private void setGridViewColumns() {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // Width in dp, so the column count scales with screen size rather than raw pixel count.
        float dpWidth = displayMetrics.widthPixels / displayMetrics.density;

        // Column count depends only on the available width in dp
        final int MIN_COLUMNS = 2;
        final float DP_PER_COLUMN = 110f;
        
        final int MAX_COLUMNS = 6;

        // Examples: 1080 px at density 2.75 gives about 392.7 dp, and /110 gives 3.57, truncated
        // to 3 columns. 1920 px at density 2 gives 960 dp, and /110 gives 8, clamped to 6. 320 px
        // at density 2 gives 160 dp and 1 column, raised to 2.
        int numColumns = (int) (dpWidth / DP_PER_COLUMN);
        
        // Clamp to the column limits
        numColumns = Math.max(MIN_COLUMNS, Math.min(MAX_COLUMNS, numColumns));

        liveTvGrid.setNumColumns(numColumns);
    }
    
    /**
     * Loaders append to allChannels, so the list is cleared here first, and a loader drops a reply
     * that arrives after a newer load began. Otherwise a source switch or retry would mix old and
     * new channels.
     */
    private void loadChannels() {
        // Clearing before the generation bump and the loader call means the new loader starts from
        // an empty list; the adapter keeps showing old items until the loader calls
        // updateChannels.
        allChannels.clear();
        // Each loader captures this value; a reply whose captured value no longer matches is
        // dropped.
        loadGeneration++;
        // Hides the grid, error and empty views while the request runs.
        showLoading(true);
        
        // Load based on current source
        if ("CDN Live".equals(currentSource)) {
            loadCDNLiveChannels();
        } else if ("Pluto TV".equals(currentSource)) {
            loadPlutoTVChannels();
        } else if ("IPTV Org".equals(currentSource)) {
            loadIPTVOrgChannels();
        } else {
            loadTVNowChannels();
        }
    }
    
    private void loadTVNowChannels() {
        // Captured when the request is sent and compared in both callbacks; a second load started
        // before the reply makes them differ.
        final int generation = loadGeneration;
        tvnowApiService.getTVNowChannels().enqueue(new Callback<TVNowResponse>() {
            @Override
            public void onResponse(Call<TVNowResponse> call, Response<TVNowResponse> response) {
                // Returning before showLoading also keeps a stale reply from overwriting the
                // layout state of the newer load.
                if (generation != loadGeneration) return;
                showLoading(false);
                
                if (response.isSuccessful() && response.body() != null) {
                    TVNowResponse tvnowResponse = response.body();
                    
                    if (tvnowResponse.getChannels() != null) {
                        for (TVNowChannelResponse channel : tvnowResponse.getChannels()) {
                            LiveTvChannel liveTvChannel = channel.toLiveTvChannel();
                            // Only this source's channels pass through isChannelAllowed; unnamed
                            // channels, names containing "18+" and names starting with '#' are
                            // skipped.
                            if (isChannelAllowed(liveTvChannel)) {
                                allChannels.add(liveTvChannel);
                            }
                        }
                        
                        // An empty list after filtering is shown as an error; a non-empty list
                        // whose letter filter or search hides everything is shown as the empty
                        // view instead.
                        if (allChannels.isEmpty()) {
                            showError("No channels available");
                        } else {
                            // Sort channels alphabetically
                            java.util.Collections.sort(allChannels, new java.util.Comparator<LiveTvChannel>() {
                                @Override
                                public int compare(LiveTvChannel c1, LiveTvChannel c2) {
                                    return c1.getChannelName().compareToIgnoreCase(c2.getChannelName());
                                }
                            });
                            
                            // The saved letter filter and search text are reapplied, so they
                            // survive a reload.
                            List<LiveTvChannel> filteredChannels = getFilteredChannels();
                            liveTvAdapter.updateChannels(filteredChannels);
                            if (filteredChannels.isEmpty()) {
                                showEmpty(true);
                            } else {
                                showContent(true);
                            }
                        }
                    } else {
                        // A successful HTTP reply with no channel list is reported the same as an
                        // HTTP error.
                        showError("Failed to load channels");
                    }
                } else {
                    showError("Failed to load channels");
                }
            }
            
            @Override
            public void onFailure(Call<TVNowResponse> call, Throwable t) {
                if (generation != loadGeneration) return;
                showLoading(false);
                // Throwable.getMessage can be null, which shows as "Error: null".
                showError("Error: " + t.getMessage());
            }
        });
    }
    
    /**
     * Builds channels that carry only a title, logo and links URL; the playable source comes later
     * from fetchDDLLink when a channel is clicked.
     */
    private void loadDDLChannels() {
        LiveTvApiClient.getDDLApiService().getDDLChannels().enqueue(new Callback<List<DDLChannelResponse>>() {
            @Override
            public void onResponse(Call<List<DDLChannelResponse>> call, Response<List<DDLChannelResponse>> response) {
                showLoading(false);
                
                if (response.isSuccessful() && response.body() != null) {
                    List<DDLChannelResponse> ddlChannels = response.body();
                    
                    for (DDLChannelResponse ddlChannel : ddlChannels) {
                        LiveTvChannel liveTvChannel = new LiveTvChannel();
                        liveTvChannel.setChannelName(ddlChannel.getTitle());
                        liveTvChannel.setLogoUrl(ddlChannel.getLogo());
                        liveTvChannel.setLinksUrl(ddlChannel.getLinks());
                        // The provider is set so later code can tell which source a channel came
                        // from.
                        liveTvChannel.setProvider("DDL");
                        allChannels.add(liveTvChannel);
                    }
                    
                    if (allChannels.isEmpty()) {
                        showError("No channels available");
                    } else {
                        java.util.Collections.sort(allChannels, new java.util.Comparator<LiveTvChannel>() {
                            @Override
                            public int compare(LiveTvChannel c1, LiveTvChannel c2) {
                                return c1.getChannelName().compareToIgnoreCase(c2.getChannelName());
                            }
                        });
                        
                        List<LiveTvChannel> filteredChannels = getFilteredChannels();
                        liveTvAdapter.updateChannels(filteredChannels);
                        if (filteredChannels.isEmpty()) {
                            showEmpty(true);
                        } else {
                            showContent(true);
                        }
                    }
                } else {
                    showError("Failed to load DDL channels");
                }
            }
            
            @Override
            public void onFailure(Call<List<DDLChannelResponse>> call, Throwable t) {
                showLoading(false);
                showError("Error: " + t.getMessage());
            }
        });
    }
    
    private void fetchDDLLink(LiveTvChannel channel, String linksUrl) {
        // Show loading dialog for links fetch
        showStreamLoading(channel.getChannelName());
        
        // The dialog stays up until one of the branches below calls hideStreamLoading.
        LiveTvApiClient.getDDLApiService().getDDLLink(linksUrl).enqueue(new Callback<DDLLinkResponse>() {
            @Override
            public void onResponse(Call<DDLLinkResponse> call, Response<DDLLinkResponse> response) {
                // The fragment may have been detached while the call was in flight;
                // requireActivity would then throw, so the reply is ignored and onDestroy
                // dismisses the dialog.
                if (!isAdded()) return;
                if (response.isSuccessful() && response.body() != null) {
                    DDLLinkResponse linkResponse = response.body();
                    DDLLinkResponse.DDLLinkData data = linkResponse.getData();
                    
                    // A reply without data or without a source URL is treated as having no stream.
                    if (data != null && data.getSource() != null) {
                        // Dismiss loading dialog when successfully got link, about to start player
                        hideStreamLoading();
                        
                        ArrayList<String> streamUrls = new ArrayList<>();
                        streamUrls.add(data.getSource());
                        
                        // Extract headers from the data
                        Map<String, String> headers = data.getHeaders();
                        // A missing header map becomes an empty map so the lookups, size and
                        // logging below need no null checks.
                        if (headers == null) {
                            headers = new HashMap<>();
                        }

                        ArrayList<String> userAgents = new ArrayList<>();
                        
                        // Extract User-Agent from headers if present
                        String userAgent = headers.get("User-Agent");
                        // userAgents always ends up with exactly one entry, "" when the header is
                        // absent, so get(0) below cannot fail.
                        if (userAgent != null && !userAgent.isEmpty()) {
                            userAgents.add(userAgent);
                        } else {
                            userAgents.add("");
                        }
                        
                        Logger.d("LiveTvFragment", "DDL Stream URL: " + data.getSource());
                        Logger.d("LiveTvFragment", "DDL Headers Map Size: " + headers.size());
                        Logger.d("LiveTvFragment", "DDL Headers Map Contents: " + headers.toString());

                        // The setting holds "always_ask", "internal", or else a package name that
                        // is passed straight on as the external player.
                        String defaultPlayer = SettingsFragment.getDefaultPlayer(requireContext());
                        Logger.d("LiveTvFragment", "Default Player: " + defaultPlayer);
                        
                        if ("always_ask".equals(defaultPlayer)) {
                            Logger.d("LiveTvFragment", "Calling showPlayerSelectionDialogWithHeaders");
                            // The links URL is passed along so the player can keep it with the
                            // history entry.
                            showPlayerSelectionDialogWithHeaders(channel, streamUrls, userAgents, headers, linksUrl);
                        } else if ("internal".equals(defaultPlayer)) {
                            Logger.d("LiveTvFragment", "Calling playWithInternalPlayerWithHeaders");
                            playWithInternalPlayerWithHeaders(channel, streamUrls, userAgents, headers, linksUrl);
                        } else {
                            Logger.d("LiveTvFragment", "Calling playWithExternalPlayerWithHeaders");
                            // The whole header map goes to the external player; an empty user
                            // agent is dropped there, and a User-Agent already in the map is not
                            // added twice.
                            playWithExternalPlayerWithHeaders(channel, streamUrls.get(0), userAgents.get(0), defaultPlayer, headers);
                        }
                    } else {
                        hideStreamLoading();
                        Toast.makeText(requireActivity(), "No stream available", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    hideStreamLoading();
                    Toast.makeText(requireActivity(), "Failed to fetch stream link", Toast.LENGTH_SHORT).show();
                }
            }
            
            @Override
            public void onFailure(Call<DDLLinkResponse> call, Throwable t) {
                if (!isAdded()) return;
                hideStreamLoading();
                Toast.makeText(requireActivity(), "Error: " + t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }
    
    private void fetchTVNowLink(LiveTvChannel channel, int pkId) {
        // Show loading dialog for links fetch
        showStreamLoading(channel.getChannelName());
        
        LiveTvApiClient.getTVNowApiService().getTVNowLink(pkId).enqueue(new Callback<TVNowLinkResponse>() {
            @Override
            public void onResponse(Call<TVNowLinkResponse> call, Response<TVNowLinkResponse> response) {
                // Same detached-fragment guard as in the DDL lookup.
                if (!isAdded()) return;
                if (response.isSuccessful() && response.body() != null) {
                    TVNowLinkResponse linkResponse = response.body();
                    
                    List<TVNowLinkResponse.TVNowLink> links = linkResponse.getLinks();
                    // An empty or missing list of links is reported separately from an HTTP
                    // failure.
                    if (links != null && !links.isEmpty()) {
                        // Collect ALL available links as fallback URLs
                        ArrayList<String> streamUrls = new ArrayList<>();
                        ArrayList<String> userAgents = new ArrayList<>();
                        
                        // Each link becomes at most one URL, and the links keep their API order,
                        // which becomes the fallback order.
                        for (TVNowLinkResponse.TVNowLink link : links) {
                            List<TVNowLinkResponse.TVNowUrlItem> urlItems = link.getUrl();
                            if (urlItems != null) {
                                String streamUrl = null;
                                String userAgent = null;

                                // Extract link and userAgent from array
                                for (TVNowLinkResponse.TVNowUrlItem item : urlItems) {

                                    // Trace: items [{link "Link"}, {link "u1", userAgent "A"}]
                                    // skip the first, take u1 from the second, and give ("u1",
                                    // "A"). If several items carry usable links, the last one
                                    // wins.
                                    if ("Link".equals(item.getLink())) {
                                        // The link text "Link" is a placeholder, not a URL, so it is skipped
                                    } else {
                                        // Normal logic
                                        if (item.getLink() != null && !item.getLink().isEmpty() && !item.getLink().equals("Link")) {
                                            streamUrl = item.getLink();
                                        }
                                    }

                                    // Also last-wins: the final non-null user agent among the
                                    // link's items is kept, even if it came from a different item
                                    // than the URL.
                                    if (item.getUserAgent() != null) {
                                        userAgent = item.getUserAgent();
                                    }
                                }
                                
                                // A link with no usable URL adds nothing to either list, so index
                                // i of streamUrls and userAgents always describes the same link.
                                if (streamUrl != null) {
                                    streamUrls.add(streamUrl);
                                    // Use link-specific userAgent
                                    userAgents.add(userAgent != null ? userAgent : "");
                                }
                            }
                        }
                        
                        // Every link may be skipped, for example when each has only the "Link"
                        // placeholder; that case ends here with a toast.
                        if (streamUrls.isEmpty()) {
                            hideStreamLoading();
                            Toast.makeText(requireActivity(), "No stream available", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        
                        // Dismiss loading dialog when successfully got link, about to start player
                        hideStreamLoading();

                        // The dialog is hidden before branching because every path below leaves
                        // this screen or opens another dialog.
                        String defaultPlayer = SettingsFragment.getDefaultPlayer(requireContext());
                        
                        if ("always_ask".equals(defaultPlayer)) {
                            // Ask the user which player to use
                            showPlayerSelectionDialog(channel, streamUrls, userAgents);
                        } else if ("internal".equals(defaultPlayer)) {
                            playWithInternalPlayer(channel, streamUrls, userAgents);
                        } else {
                            // External player uses first URL
                            String userAgent = userAgents.isEmpty() ? null : userAgents.get(0);
                            playWithExternalPlayer(channel, streamUrls.get(0), userAgent, defaultPlayer);
                        }
                    } else {
                        hideStreamLoading();
                        Toast.makeText(requireActivity(), "No links available", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    hideStreamLoading();
                    Toast.makeText(requireActivity(), "Failed to fetch stream link", Toast.LENGTH_SHORT).show();
                }
            }
            
            @Override
            public void onFailure(Call<TVNowLinkResponse> call, Throwable t) {
                if (!isAdded()) return;
                hideStreamLoading();
                Toast.makeText(requireActivity(), "Error: " + t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }
    
    private void showPlayerSelectionDialog(LiveTvChannel channel, ArrayList<String> streamUrls, ArrayList<String> userAgents) {
        // Showing a DialogFragment after the state is saved would throw IllegalStateException, so
        // the choice is skipped and only logged.
        if (!isAdded() || isStateSaved()) {
            Logger.w("LiveTvFragment", "Cannot show dialog - fragment not attached or state already saved");
            return;
        }
        PlayerSelectionDialog dialog = new PlayerSelectionDialog();
        // The lambda keeps the lists built by the caller; the internal player gets all URLs, while
        // an external player gets only the first.
        dialog.setPlayerSelectionListener(playerOption -> {
            if (playerOption.isInternalPlayer) {
                playWithInternalPlayer(channel, streamUrls, userAgents);
            } else {
                // External player uses first URL
                String userAgent = userAgents.isEmpty() ? null : userAgents.get(0);
                playWithExternalPlayer(channel, streamUrls.get(0), userAgent, playerOption.packageName);
            }
        });
        
        // Uses the parent fragment manager so the dialog is attached alongside this fragment
        // rather than inside it.
        dialog.show(getParentFragmentManager(), "player_selection");
    }
    
    private void showPlayerSelectionDialogWithHeaders(LiveTvChannel channel, ArrayList<String> streamUrls, ArrayList<String> userAgents, Map<String, String> headers, String linksUrl) {
        if (!isAdded() || isStateSaved()) {
            Logger.w("LiveTvFragment", "Cannot show dialog - fragment not attached or state already saved");
            return;
        }
        PlayerSelectionDialog dialog = new PlayerSelectionDialog();
        dialog.setPlayerSelectionListener(playerOption -> {
            if (playerOption.isInternalPlayer) {
                playWithInternalPlayerWithHeaders(channel, streamUrls, userAgents, headers, linksUrl);
            } else {
                // External player uses first URL
                String userAgent = userAgents.isEmpty() ? null : userAgents.get(0);
                playWithExternalPlayerWithHeaders(channel, streamUrls.get(0), userAgent, playerOption.packageName, headers);
            }
        });
        
        dialog.show(getParentFragmentManager(), "player_selection");
    }
    
    private void playWithInternalPlayer(LiveTvChannel channel, ArrayList<String> streamUrls, ArrayList<String> userAgents) {
        Intent intent = new Intent(requireActivity(), PlayerActivity.class);
        // The first URL is both the primary stream and the first entry of the fallback list, so
        // the player receives the whole list in order.
        intent.putExtra("stream_url", streamUrls.get(0)); // Use first URL as primary
        intent.putStringArrayListExtra("EXTRA_FALLBACK_STREAM_URLS", streamUrls); // All URLs for fallback
        intent.putExtra("stream_title", channel.getChannelName());
        // Example: "My News+ 1" becomes "livetv_My_News__1", since each character outside a-z, A-Z
        // and 0-9 turns into one underscore; "A+B" and "A B" therefore share an id.
        intent.putExtra("content_id", "livetv_" + channel.getChannelName().replaceAll("[^a-zA-Z0-9]", "_"));
        intent.putExtra("content_type", "livetv");
        
        intent.putExtra("poster_path", channel.getLogoUrl());
        // Live channels have no season or episode, so both are sent as 0.
        intent.putExtra("season", 0);
        intent.putExtra("episode", 0);
        
        // Pass pkId and links URL for history tracking with updated links
        if (channel.getPkId() != null) {
            // Passed only when present; the M3U and player-page channels have no pkId.
            intent.putExtra("live_tv_pk_id", channel.getPkId());
        }
        if (channel.getLinksUrl() != null) {
            intent.putExtra("live_tv_links_url", channel.getLinksUrl());
        }
        
        // Headers and the fallback agent list are attached only when the first agent is non-empty;
        // sources that pass [""] send neither.
        if (!userAgents.isEmpty() && userAgents.get(0) != null && !userAgents.get(0).isEmpty()) {
            Bundle headers = new Bundle();
            headers.putString("User-Agent", userAgents.get(0));
            intent.putExtra("stream_headers", headers);
            // Also pass all userAgents for fallback
            intent.putStringArrayListExtra("EXTRA_FALLBACK_USER_AGENTS", userAgents);
        }
        
        Logger.d("LiveTvFragment", "Passing " + streamUrls.size() + " stream sources to internal player");
        
        requireActivity().startActivity(intent);
    }
    
    /**
     * Unlike playWithInternalPlayer, this sends no fallback URL list and no pkId; every header
     * entry is forwarded, and linksUrl is the value kept for history.
     */
    private void playWithInternalPlayerWithHeaders(LiveTvChannel channel, ArrayList<String> streamUrls, ArrayList<String> userAgents, Map<String, String> headers, String linksUrl) {
        Intent intent = new Intent(requireActivity(), PlayerActivity.class);

        // Only the first URL is used; the header-based callers always pass a one-element list.
        String streamUrl = streamUrls.get(0);
        Logger.d("LiveTvFragment", "=== STARTING PLAYER ===");
        Logger.d("LiveTvFragment", "Stream URL: " + streamUrl);
        Logger.d("LiveTvFragment", "Headers: " + headers);
        Logger.d("LiveTvFragment", "======================");
        intent.putExtra("stream_url", streamUrl);
        intent.putExtra("stream_title", channel.getChannelName());
        
        // Pass headers for internal player
        if (headers != null && !headers.isEmpty()) {
            Bundle headerBundle = new Bundle();
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                headerBundle.putString(entry.getKey(), entry.getValue());
            }
            intent.putExtra("stream_headers", headerBundle);
        }
        
        intent.putExtra("content_id", "livetv_" + channel.getChannelName().replaceAll("[^a-zA-Z0-9]", "_"));
        intent.putExtra("content_type", "livetv");
        
        intent.putExtra("poster_path", channel.getLogoUrl());
        intent.putExtra("season", 0);
        intent.putExtra("episode", 0);
        
        // Pass links URL for history tracking with updated links
        if (linksUrl != null && !linksUrl.isEmpty()) {
            intent.putExtra("live_tv_links_url", linksUrl);
            Logger.d("LiveTvFragment", "Passing CDN Live player URL for history: " + linksUrl);
        }
        
        Logger.d("LiveTvFragment", "Passing CDN Live stream with headers to internal player");
        
        requireActivity().startActivity(intent);
    }
    
    private void playWithExternalPlayer(LiveTvChannel channel, String streamUrl, String userAgent, String packageName) {
        playWithExternalPlayerWithHeaders(channel, streamUrl, userAgent, packageName, null);
    }

    private void playWithExternalPlayerWithHeaders(LiveTvChannel channel, String streamUrl, String userAgent, String packageName, Map<String, String> headers) {
        // Save to history before opening external player
        WatchlistDatabaseHelper db = new WatchlistDatabaseHelper(requireContext());
        String contentId = "livetv_" + channel.getChannelName().replaceAll("[^a-zA-Z0-9]", "_");
        
        // Get the links URL (player URL for CDN Live, original stream URL for Pluto TV, etc.)
        String livetvLinksUrl = channel.getLinksUrl();
        
        // For CDN Live, store the player URL in linksUrl for re-resolution
        if ("CDN Live".equals(channel.getProvider()) && livetvLinksUrl == null) {
            livetvLinksUrl = channel.getStreamUrl(); // Player URL
        } else if (("Pluto TV".equals(channel.getProvider()) && livetvLinksUrl == null) ||
                   ("IPTV Org".equals(channel.getProvider()) && livetvLinksUrl == null)) {
            // DDL channels keep their own links URL; default-source channels may store null here
            // and rely on the pkId saved below.
            livetvLinksUrl = streamUrl; // Original stream URL
        }
        
        // Position, duration and the other numeric fields are zero because a live stream has no
        // progress to resume.
        db.saveWatchProgress(
            contentId,
            "livetv",
            channel.getChannelName(),
            channel.getLogoUrl(),
            0,
            0,
            0L,
            0L,
            null,
            channel.getPkId(),
            livetvLinksUrl // Store links URL for future updates
        );
        Logger.d("LiveTvFragment", "Saved Live TV to history before external player: " + contentId);
        // The helper is opened and closed within this call.
        db.close();

        String actualPackageName = packageName;

        // Handle MX Player - try different variants
        if (packageName.startsWith("com.mxtech")) {
            // Try common MX Player variants in order of preference
            String[] mxPlayerVariants = {
                "com.mxtech.dvdeplayer.ad",
                "com.mxtech.dvdeplayer.pro",
                "com.mxtech.videoplayer.ad",
                "com.mxtech.videoplayer.pro",
                "com.mxtech.videoplayer"
            };
            
            boolean found = false;
            for (String pkg : mxPlayerVariants) {
                try {
                    // getPackageInfo throws NameNotFoundException when the package is not
                    // installed, which moves the loop to the next variant.
                    requireActivity().getPackageManager().getPackageInfo(pkg, 0);
                    actualPackageName = pkg;
                    found = true;
                    Logger.d("LiveTvFragment", "Found MX Player variant: " + pkg);
                    break;
                } catch (PackageManager.NameNotFoundException e) {
                    continue;
                }
            }

            if (!found) {
                Toast.makeText(requireActivity(), "MX Player is not installed", Toast.LENGTH_SHORT).show();
                // Returns after the history entry above has already been saved.
                return;
            }
        }
        
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.parse(streamUrl), "video/*");
            // If the named app cannot handle the intent, startActivity throws
            // ActivityNotFoundException, which the catch below turns into a toast.
            intent.setPackage(actualPackageName);
            
            // Build headers array
            java.util.ArrayList<String> headersList = new java.util.ArrayList<>();
            
            // Add custom headers
            if (headers != null && !headers.isEmpty()) {
                // Headers are flattened into alternating key and value strings. Example: {Origin:
                // o, Referer: r} plus user agent u gives [Origin, o, Referer, r, User-Agent, u]: 6
                // strings, logged as 3 headers. HashMap order is unspecified, so the pairs may
                // come in any order.
                for (Map.Entry<String, String> entry : headers.entrySet()) {
                    headersList.add(entry.getKey());
                    headersList.add(entry.getValue());
                }
                Logger.d("LiveTvFragment", "Adding " + headers.size() + " custom headers for external player");
            }
            
            // Add User-Agent if provided and not already in headers
            if (userAgent != null && !userAgent.isEmpty() && (headers == null || !headers.containsKey("User-Agent"))) {
                headersList.add("User-Agent");
                headersList.add(userAgent);
            }
            
            if (!headersList.isEmpty()) {
                String[] headersArray = headersList.toArray(new String[0]);
                // Sent as a String array under the "headers" extra, and only when at least one
                // pair exists.
                intent.putExtra("headers", headersArray);
                Logger.d("LiveTvFragment", "Passing " + (headersArray.length / 2) + " headers to external player");
            }
            
            // The channel name is the title for the external app; no progress or position extras
            // are sent.
            intent.putExtra("title", channel.getChannelName());

            Logger.d("LiveTvFragment", "Opening stream in external player: " + actualPackageName);
            requireActivity().startActivity(intent);

        } catch (Exception e) {
            Logger.e("LiveTvFragment", "Error opening external player", e);
            Toast.makeText(requireActivity(), "Error opening player: " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        inflater.inflate(R.menu.live_tv_menu, menu);
        // Deferred with post so the toolbar has created the action item views before findViewById
        // looks for them.
        liveTvGrid.post(() -> setupToolbarFocusHandling(menu));
        super.onCreateOptionsMenu(menu, inflater);
    }
    
    private void setupToolbarFocusHandling(Menu menu) {
        // Handle filter button
        android.view.MenuItem filterItem = menu.findItem(R.id.action_filter);
        if (filterItem != null) {
            // Looks the item view up in the activity's hierarchy, since the menu item itself has
            // no key listener hook.
            android.view.View filterView = requireActivity().findViewById(R.id.action_filter);
            if (filterView != null) {
                filterView.setOnKeyListener((v, keyCode, event) -> {
                    if (event.getAction() == android.view.KeyEvent.ACTION_DOWN && keyCode == android.view.KeyEvent.KEYCODE_DPAD_DOWN) {
                        // requestFocusFromTouch moves focus into the grid even in touch mode, and
                        // the selection starts at the first visible cell, so DPAD_DOWN from the
                        // toolbar lands in the grid.
                        liveTvGrid.requestFocusFromTouch();
                        liveTvGrid.setSelection(liveTvGrid.getFirstVisiblePosition());
                        return true;
                    }
                    return false;
                });
            }
        }

        android.view.MenuItem searchItem = menu.findItem(R.id.action_search);
        // The search item is expected to have a SearchView action view; if it is missing, the hint
        // and listeners are not set.
        SearchView searchView = (SearchView) searchItem.getActionView();
        if (searchView != null) {
            searchView.setQueryHint("Search channels...");
            // Integer.MAX_VALUE lets the expanded search box take the full toolbar width.
            searchView.setMaxWidth(Integer.MAX_VALUE);
            android.view.View searchItemView = requireActivity().findViewById(R.id.action_search);
            if (searchItemView != null) {
                searchItemView.setOnKeyListener((v, keyCode, event) -> {
                    if (event.getAction() == android.view.KeyEvent.ACTION_DOWN && keyCode == android.view.KeyEvent.KEYCODE_DPAD_DOWN) {
                        liveTvGrid.requestFocusFromTouch();
                        liveTvGrid.setSelection(liveTvGrid.getFirstVisiblePosition());
                        return true;
                    }
                    return false;
                });
            }
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    // Blank submissions are ignored but still return true, so nothing further
                    // handles them; onQueryTextChange has already applied the text.
                    if (!query.trim().isEmpty()) {
                        performSearch(query.trim());
                        // Clearing focus takes focus off the search box after a submit.
                        searchView.clearFocus();
                    }
                    return true;
                }
                @Override
                public boolean onQueryTextChange(String newText) {
                    // Every keystroke refilters in memory, and clearing the box restores the full
                    // list without reloading.
                    currentSearchQuery = newText.trim();
                    applyFiltersAndSearch();
                    return true;
                }
            });
        }
    }

    private void performSearch(String query) {
        // Sets the same field onQueryTextChange sets, so submit and typing share one filter path.
        currentSearchQuery = query;
        applyFiltersAndSearch();
    }
    
    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Only the filter item is handled here; search works through its action view's listeners.
        if (item.getItemId() == R.id.action_filter) {
            showFilterDialog();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void showFilterDialog() {
        // Same state-saved guard as the player dialogs; the tap is silently ignored.
        if (!isAdded() || isStateSaved()) {
            return;
        }
        // Letters come from the current allChannels, so during a load or after a failure the
        // dialog may offer none.
        List<String> availableLetters = getAvailableLetters();

        LiveTvFilterDialogFragment dialogFragment =
                LiveTvFilterDialogFragment.newInstance(currentSource, currentFilter, availableLetters);
        // The dialog reports both the chosen source and the letter through applyFilter.
        dialogFragment.setFilterListener(this::applyFilter);
        dialogFragment.show(getParentFragmentManager(), "live_tv_filter_dialog");
    }

    private void applyFilter(String source, String filter) {
        // The comparison must run before currentSource is overwritten, or a change could never be
        // detected.
        boolean sourceChanged = !currentSource.equals(source);
        currentSource = source;
        currentFilter = filter;

        // On a source change the chosen letter is kept for the new list; if no channel in the new
        // source has that letter, the empty view appears.
        if (sourceChanged) {
            // Reload channels when source changes
            loadChannels();
        } else {
            // Just apply in-memory letter filter
            applyFiltersAndSearch();
        }
    }
    
    /**
     * Get list of letters that actually have channels in allChannels
     */
    private List<String> getAvailableLetters() {
        // Returns letters in A to Z order; "#" is never offered here, even if some channels' first
        // letter is "#".
        List<String> available = new ArrayList<>();
        
        // Check each letter A-Z
        for (char letter = 'A'; letter <= 'Z'; letter++) {
            String letterStr = String.valueOf(letter);
            for (LiveTvChannel channel : allChannels) {
                if (channel.getFirstLetter().equals(letterStr)) {
                    if (!available.contains(letterStr)) {
                        available.add(letterStr);
                    }
                    break;
                }
            }
        }
        
        return available;
    }
    
    private void applyFiltersAndSearch() {
        List<LiveTvChannel> filteredList = getFilteredChannels();
        
        liveTvAdapter.updateChannels(filteredList);
        
        if (filteredList.isEmpty()) {
            showEmpty(true);
        } else {
            showContent(true);
        }
    }
    
    /**
     * Two stages: the letter filter first, then a case-insensitive substring search on the name.
     */
    private List<LiveTvChannel> getFilteredChannels() {
        List<LiveTvChannel> channelsToFilter;
        
        // First apply letter filter
        if (currentFilter != null && !currentFilter.equals("ALL")) {
            channelsToFilter = new ArrayList<>();
            for (LiveTvChannel channel : allChannels) {
                String channelLetter = channel.getFirstLetter();
                // Handle numeric filter
                if (currentFilter.startsWith("#") && channelLetter.equals("#")) {
                    channelsToFilter.add(channel);
                } else if (channelLetter.equals(currentFilter)) {
                    channelsToFilter.add(channel);
                }
            }
        } else {
            // With no letter filter this is allChannels itself, not a copy, and it is returned as
            // is when the search is empty as well.
            channelsToFilter = allChannels;
        }
        
        // Then apply search query
        if (currentSearchQuery.isEmpty()) {
            return channelsToFilter;
        }
        
        List<LiveTvChannel> searchedList = new ArrayList<>();
        // Both sides are lowercased with the default locale, so "news" matches "Sky NEWS Live".
        String lowerQuery = currentSearchQuery.toLowerCase();
        
        for (LiveTvChannel channel : channelsToFilter) {
            if (channel.getChannelName().toLowerCase().contains(lowerQuery)) {
                searchedList.add(channel);
            }
        }
        
        return searchedList;
    }

    
    private void resetAndReload() {
        // Unlike a source change from the filter dialog, retry drops the letter filter.
        currentFilter = "ALL";
        loadChannels();
    }
    
    private void showLoading(boolean show) {
        // showLoading(false) only hides the loading layout; the callers then show the grid, empty
        // or error view themselves.
        loadingLayout.setVisibility(show ? View.VISIBLE : View.GONE);
        if (show) {
            liveTvGrid.setVisibility(View.GONE);
            errorLayout.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.GONE);
        }
    }
    
    private void showContent(boolean show) {
        // showContent(false) would hide all four containers.
        liveTvGrid.setVisibility(show ? View.VISIBLE : View.GONE);
        errorLayout.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.GONE);
    }
    
    private void showEmpty(boolean show) {
        emptyLayout.setVisibility(show ? View.VISIBLE : View.GONE);
        // The grid and the empty view are set opposite each other, so showEmpty(false) shows the
        // grid.
        liveTvGrid.setVisibility(show ? View.GONE : View.VISIBLE);
        errorLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.GONE);
    }
    
    private void showError(String message) {
        // The message is written before the layout is shown, so the old text never flashes.
        errorText.setText(message);
        errorLayout.setVisibility(View.VISIBLE);
        liveTvGrid.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.GONE);
    }
    
    /**
     * Examples: null or "   " gives false; "Movies 18+" gives false; "#Test" gives false; "  News
     * " gives true, since checks run on the trimmed name.
     */
    private boolean isChannelAllowed(LiveTvChannel channel) {
        if (channel == null) {
            return false;
        }

        String name = channel.getChannelName();
        if (name == null) {
            return false;
        }

        String trimmed = name.trim();
        if (trimmed.isEmpty()) {
            return false;
        }

        String lower = trimmed.toLowerCase();
        // Lowercasing has no effect on "18+", so this is a plain substring test.
        if (lower.contains("18+")) {
            return false;
        }

        return !trimmed.startsWith("#");
    }
    
    // CDN Live TV methods
    
    private void loadCDNLiveChannels() {
        // A full URL is passed to the service method, so it does not depend on the Retrofit
        // client's base URL.
        String url = "https://api.cdn-live.tv/api/v1/channels/";
        
        // Captured for the same stale-reply check as the default loader.
        final int generation = loadGeneration;
        tvnowApiService.getCDNLiveChannels(url).enqueue(new Callback<CDNLiveResponse>() {
            @Override
            public void onResponse(Call<CDNLiveResponse> call, Response<CDNLiveResponse> response) {
                if (generation != loadGeneration) return;
                showLoading(false);
                
                if (response.isSuccessful() && response.body() != null) {
                    CDNLiveResponse cdnResponse = response.body();
                    
                    if (cdnResponse.getChannels() != null) {
                        for (CDNLiveChannel channel : cdnResponse.getChannels()) {
                            // Only include online channels
                            if ("online".equals(channel.getStatus())) {
                                // Channels whose status is not exactly "online" are never added.
                                LiveTvChannel liveTvChannel = new LiveTvChannel();
                                liveTvChannel.setChannelName(channel.getName());
                                liveTvChannel.setLogoUrl(channel.getImage());
                                // Stores the player page URL; resolveCDNLiveStream turns it into a
                                // playlist URL on click.
                                liveTvChannel.setStreamUrl(channel.getUrl());
                                liveTvChannel.setProvider("CDN Live");
                                allChannels.add(liveTvChannel);
                            }
                        }
                        
                        if (allChannels.isEmpty()) {
                            showError("No channels available");
                        } else {
                            // Sort channels alphabetically
                            java.util.Collections.sort(allChannels, new java.util.Comparator<LiveTvChannel>() {
                                @Override
                                public int compare(LiveTvChannel c1, LiveTvChannel c2) {
                                    return c1.getChannelName().compareToIgnoreCase(c2.getChannelName());
                                }
                            });
                            
                            List<LiveTvChannel> filteredChannels = getFilteredChannels();
                            liveTvAdapter.updateChannels(filteredChannels);
                            if (filteredChannels.isEmpty()) {
                                showEmpty(true);
                            } else {
                                showContent(true);
                            }
                        }
                    } else {
                        // A successful reply without a channel list is reported like an HTTP
                        // error.
                        showError("Failed to load CDN Live channels");
                    }
                } else {
                    showError("Failed to load CDN Live channels");
                }
            }
            
            @Override
            public void onFailure(Call<CDNLiveResponse> call, Throwable t) {
                if (generation != loadGeneration) return;
                showLoading(false);
                showError("Error: " + t.getMessage());
            }
        });
    }
    
    /**
     * The page is fetched off the main thread, then the playlist URL taken from it is played with
     * fixed Origin and Referer headers.
     */
    private void resolveCDNLiveStream(LiveTvChannel channel, String playerUrl) {
        showStreamLoading(channel.getChannelName());
        
        Logger.d("LiveTvFragment", "Resolving CDN Live stream for: " + channel.getChannelName());
        Logger.d("LiveTvFragment", "Player URL: " + playerUrl);
        
        // Queued on the single worker thread, so it waits behind any running playlist download.
        executorService.execute(() -> {
            HttpURLConnection conn = null;
            try {
                URL url = new URL(playerUrl);
                conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("GET");
                conn.setRequestProperty("User-Agent", "Mozilla/5.0");
                // Connect and read each time out after 10 s, and the read timeout applies per
                // read, not to the whole page.
                conn.setConnectTimeout(10000);
                conn.setReadTimeout(10000);
                
                Logger.d("LiveTvFragment", "Connecting to: " + url);
                // getResponseCode sends the request and blocks until the status line arrives.
                int responseCode = conn.getResponseCode();
                Logger.d("LiveTvFragment", "HTTP Response Code: " + responseCode);
                
                if (responseCode != HttpURLConnection.HTTP_OK) {
                    // Throwing sends a non-200 status down the catch path, for example "Error:
                    // HTTP Error: 404" in the toast.
                    throw new Exception("HTTP Error: " + responseCode);
                }
                
                // The page is read with the platform default charset and rebuilt line by line with
                // '\n' endings.
                BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                StringBuilder html = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    html.append(line).append("\n");
                }
                reader.close();
                
                Logger.d("LiveTvFragment", "Fetched HTML, length: " + html.length());
                
                // Extract M3U8 URL using CDNLiveDecoder
                String playlistUrl = CDNLiveDecoder.extractPlaylistUrl(html.toString());
                
                // CDNLiveDecoder returns null when it finds no playlist URL, which becomes the
                // failure toast below.
                Logger.d("LiveTvFragment", "Extraction result: " + (playlistUrl != null ? playlistUrl : "NULL"));
                
                // Run on UI thread
                if (getActivity() != null) {
                    getActivity().runOnUiThread(() -> {
                        // Checked again on the UI thread because the fragment can detach between
                        // posting and running.
                        if (!isAdded()) return;
                        hideStreamLoading();
                        
                        if (playlistUrl != null && !playlistUrl.isEmpty()) {
                            Logger.d("LiveTvFragment", "✓ Successfully extracted playlist URL");
                            Logger.d("LiveTvFragment", "Channel: " + channel.getChannelName());
                            
                            // Create headers for the stream
                            Map<String, String> headers = new HashMap<>();
                            // The same two headers are sent with every stream from this source, to
                            // the internal or external player.
                            headers.put("Origin", "https://cdn-live.tv");
                            headers.put("Referer", "https://cdn-live.tv/");
                            
                            // Play the channel with headers
                            playChannel(channel, playlistUrl, headers, playerUrl);
                        } else {
                            Toast.makeText(requireActivity(), "Failed to extract stream URL", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
                
            } catch (Exception e) {
                Logger.e("LiveTvFragment", "Error resolving CDN Live stream", e);
                if (getActivity() != null) {
                    getActivity().runOnUiThread(() -> {
                        if (!isAdded()) return;
                        hideStreamLoading();
                        Toast.makeText(requireActivity(), "Error: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                    });
                }
            } finally {
                // Runs on success and on failure, so the connection is released in both cases.
                if (conn != null) conn.disconnect();
            }
        });
    }
    
    private void playChannel(LiveTvChannel channel, String streamUrl, Map<String, String> headers, String playerUrl) {
        // Like the other play helpers, it reads the setting on each click, so a change takes
        // effect without a reload.
        String defaultPlayer = SettingsFragment.getDefaultPlayer(requireContext());
        
        // Create single-item lists for compatibility with existing methods
        ArrayList<String> streamUrls = new ArrayList<>();
        streamUrls.add(streamUrl);
        
        ArrayList<String> userAgents = new ArrayList<>();
        // An empty agent keeps index 0 valid for the shared helpers, and playWithInternalPlayer
        // skips its header bundle for it.
        userAgents.add("");  // Empty user agent
        
        if ("always_ask".equals(defaultPlayer)) {
            showPlayerSelectionDialogWithHeaders(channel, streamUrls, userAgents, headers, playerUrl);
        } else if ("internal".equals(defaultPlayer)) {
            playWithInternalPlayerWithHeaders(channel, streamUrls, userAgents, headers, playerUrl);
        } else {
            // External player
            playWithExternalPlayerWithHeaders(channel, streamUrl, null, defaultPlayer, headers);
        }
    }

    /**
     * Plays the stored URL with no headers, through the same three-way player choice as the other
     * sources.
     */
    private void playPlutoTVChannel(LiveTvChannel channel, String streamUrl) {
        // Pluto TV doesn't require headers, just play directly
        String defaultPlayer = SettingsFragment.getDefaultPlayer(requireContext());
        
        // Create single-item lists for compatibility with existing methods
        ArrayList<String> streamUrls = new ArrayList<>();
        streamUrls.add(streamUrl);
        
        ArrayList<String> userAgents = new ArrayList<>();
        userAgents.add("");  // Empty user agent
        
        if ("always_ask".equals(defaultPlayer)) {
            // Ask the user which player to use
            showPlayerSelectionDialog(channel, streamUrls, userAgents);
        } else if ("internal".equals(defaultPlayer)) {
            playWithInternalPlayer(channel, streamUrls, userAgents);
        } else {
            // External player uses first URL
            playWithExternalPlayer(channel, streamUrl, null, defaultPlayer);
        }
    }
    
    private void loadPlutoTVChannels() {
        String m3uUrl = "https://playlists.example/plutotv_us.m3u8";
        Logger.d("LiveTvFragment", "Loading Pluto TV channels from: " + m3uUrl);
        // Captured before the task is queued, so a load started while this download runs makes its
        // result stale.
        final int generation = loadGeneration;
        
        // Parsing runs on the worker thread into a local list; allChannels is touched only in the
        // UI-thread block.
        executorService.execute(() -> {
            HttpURLConnection conn = null;
            try {
                URL url = new URL(m3uUrl);
                conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("GET");
                conn.setRequestProperty("User-Agent", "Mozilla/5.0");
                conn.setConnectTimeout(10000);
                conn.setReadTimeout(10000);
                
                int responseCode = conn.getResponseCode();
                Logger.d("LiveTvFragment", "Pluto TV HTTP Response: " + responseCode);
                
                if (responseCode != HttpURLConnection.HTTP_OK) {
                    throw new Exception("HTTP Error: " + responseCode);
                }
                
                BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                String line;
                // Holds the last #EXTINF line until its URL line arrives.
                String currentExtinf = null;
                List<LiveTvChannel> channels = new ArrayList<>();
                
                while ((line = reader.readLine()) != null) {
                    // Lines are trimmed first, so indented tags and URLs are still recognised.
                    line = line.trim();
                    
                    // Trace: "#EXTINF:-1,A", "#EXTVLCOPT:x", "u1" gives channel A with u1, since
                    // other '#' lines neither clear nor replace the pending entry. A URL line with
                    // no pending #EXTINF is skipped.
                    if (line.startsWith("#EXTINF:")) {
                        currentExtinf = line;
                    } else if (!line.isEmpty() && !line.startsWith("#") && currentExtinf != null) {
                        // This is the URL line, parse the channel
                        LiveTvChannel channel = parsePlutoTVChannel(currentExtinf, line);
                        if (channel != null) {
                            channels.add(channel);
                        }
                        // Cleared after each URL, so one #EXTINF pairs with exactly one URL, and a
                        // second URL line without a new tag is dropped.
                        currentExtinf = null;
                    }
                }
                reader.close();
                
                Logger.d("LiveTvFragment", "Parsed " + channels.size() + " Pluto TV channels");
                
                // Run on UI thread
                if (getActivity() != null) {
                    getActivity().runOnUiThread(() -> {
                        // Dropped when a newer load started during the download, the same check
                        // the Retrofit loaders use.
                        if (generation != loadGeneration) return;
                        showLoading(false);
                        
                        if (!channels.isEmpty()) {
                            // Appended to the list cleared by loadChannels; isChannelAllowed is
                            // not applied to this source.
                            allChannels.addAll(channels);
                            // Sort channels alphabetically
                            Collections.sort(allChannels, new PlutoTvChannelComparator());
                            
                            List<LiveTvChannel> filteredChannels = getFilteredChannels();
                            liveTvAdapter.updateChannels(filteredChannels);
                            
                            if (filteredChannels.isEmpty()) {
                                showEmpty(true);
                            } else {
                                showContent(true);
                            }
                        } else {
                            // An empty parse is shown as an error, not as the empty view.
                            showError("No Pluto TV channels available");
                        }
                    });
                }
                
            } catch (Exception e) {
                // Network errors, HTTP status errors and reader errors all end here and show their
                // message.
                Logger.e("LiveTvFragment", "Error loading Pluto TV channels", e);
                if (getActivity() != null) {
                    getActivity().runOnUiThread(() -> {
                        if (generation != loadGeneration) return;
                        showLoading(false);
                        showError("Error: " + e.getMessage());
                    });
                }
            } finally {
                if (conn != null) conn.disconnect();
            }
        });
    }
    
    private void loadIPTVOrgChannels() {
        String m3uUrl = "https://iptv-org.github.io/iptv/index.m3u";
        Logger.d("LiveTvFragment", "Loading IPTV Org channels from: " + m3uUrl);
        // Same download, parse and UI hand-off as the other M3U loader; only the URL, the parser
        // and the comparator differ.
        final int generation = loadGeneration;
        
        executorService.execute(() -> {
            HttpURLConnection conn = null;
            try {
                URL url = new URL(m3uUrl);
                conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("GET");
                conn.setRequestProperty("User-Agent", "Mozilla/5.0");
                conn.setConnectTimeout(10000);
                conn.setReadTimeout(10000);
                
                int responseCode = conn.getResponseCode();
                Logger.d("LiveTvFragment", "IPTV Org HTTP Response: " + responseCode);
                
                if (responseCode != HttpURLConnection.HTTP_OK) {
                    throw new Exception("HTTP Error: " + responseCode);
                }
                
                BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                String line;
                String currentExtinf = null;
                List<LiveTvChannel> channels = new ArrayList<>();
                
                while ((line = reader.readLine()) != null) {
                    line = line.trim();
                    
                    if (line.startsWith("#EXTINF:")) {
                        currentExtinf = line;
                    } else if (!line.isEmpty() && !line.startsWith("#") && currentExtinf != null) {
                        // This is the URL line, parse the channel
                        LiveTvChannel channel = parseIPTVOrgChannel(currentExtinf, line);
                        if (channel != null) {
                            channels.add(channel);
                        }
                        // Same pairing rule: one #EXTINF line pairs with the next URL line only.
                        currentExtinf = null;
                    }
                }
                reader.close();
                
                Logger.d("LiveTvFragment", "Parsed " + channels.size() + " IPTV Org channels");
                
                // Run on UI thread
                if (getActivity() != null) {
                    getActivity().runOnUiThread(() -> {
                        // Same generation guard, so a stale playlist never reaches allChannels.
                        if (generation != loadGeneration) return;
                        showLoading(false);
                        
                        if (!channels.isEmpty()) {
                            allChannels.addAll(channels);
                            // Sort channels alphabetically
                            Collections.sort(allChannels, new IptvOrgChannelComparator());
                            
                            List<LiveTvChannel> filteredChannels = getFilteredChannels();
                            liveTvAdapter.updateChannels(filteredChannels);
                            
                            if (filteredChannels.isEmpty()) {
                                showEmpty(true);
                            } else {
                                showContent(true);
                            }
                        } else {
                            // An empty parse is shown as an error, matching the other M3U loader.
                            showError("No IPTV Org channels available");
                        }
                    });
                }
                
            } catch (Exception e) {
                Logger.e("LiveTvFragment", "Error loading IPTV Org channels", e);
                if (getActivity() != null) {
                    getActivity().runOnUiThread(() -> {
                        if (generation != loadGeneration) return;
                        showLoading(false);
                        showError("Error: " + e.getMessage());
                    });
                }
            } finally {
                if (conn != null) conn.disconnect();
            }
        });
    }
    
    private LiveTvChannel parseIPTVOrgChannel(String extinfLine, String streamUrl) {
        // Format: #EXTINF:-1 tvg-logo="http://..." tvg-country="US" ...,Channel Name
        try {
            // Extract logo URL
            String logoUrl = null;
            String logoPrefix = "tvg-logo=\"";
            int logoStart = extinfLine.indexOf(logoPrefix);
            // The logo is the text between tvg-logo=" and the next double quote; a missing closing
            // quote leaves it null.
            if (logoStart != -1) {
                logoStart += logoPrefix.length();
                int logoEnd = extinfLine.indexOf("\"", logoStart);
                if (logoEnd != -1) {
                    logoUrl = extinfLine.substring(logoStart, logoEnd);
                    // Skip imgur links
                    if (logoUrl != null && logoUrl.contains("imgur.com")) {
                        logoUrl = null;
                    }
                }
            }
            
            // Extract channel name (after last comma)
            String channelName = null;
            // The name is whatever follows the last comma, so for "#EXTINF:-1 tvg-logo="x",News,
            // Weather" the name is "Weather".
            int lastComma = extinfLine.lastIndexOf(",");
            if (lastComma != -1) {
                channelName = extinfLine.substring(lastComma + 1).trim();
            }
            
            // Entries with no comma or an empty name return null and are skipped by the loader.
            if (channelName != null && !channelName.isEmpty()) {
                LiveTvChannel channel = new LiveTvChannel();
                channel.setChannelName(channelName);
                channel.setLogoUrl(logoUrl);
                channel.setStreamUrl(streamUrl);
                channel.setProvider("IPTV Org");
                return channel;
            }
        } catch (Exception e) {
            // Any parse exception is logged and treated as an unusable entry.
            Logger.e("LiveTvFragment", "Error parsing IPTV Org channel", e);
        }
        
        return null;
    }
    
    private void playIPTVOrgChannel(LiveTvChannel channel, String streamUrl) {
        // Same single-URL, empty-agent setup as the other M3U source, with no extra headers.
        String defaultPlayer = SettingsFragment.getDefaultPlayer(requireContext());
        
        // Create single-item lists for compatibility with existing methods
        ArrayList<String> streamUrls = new ArrayList<>();
        streamUrls.add(streamUrl);
        
        ArrayList<String> userAgents = new ArrayList<>();
        userAgents.add("");
        
        if ("always_ask".equals(defaultPlayer)) {
            showPlayerSelectionDialog(channel, streamUrls, userAgents);
        } else if ("internal".equals(defaultPlayer)) {
            playWithInternalPlayer(channel, streamUrls, userAgents);
        } else {
            playWithExternalPlayer(channel, streamUrl, null, defaultPlayer);
        }
    }
    
    /**
     * Same logo and name rules as parseIPTVOrgChannel, except no logo host is filtered out.
     */
    private LiveTvChannel parsePlutoTVChannel(String extinfLine, String streamUrl) {
        // Format: #EXTINF:-1 ... tvg-logo="https://..." ...,Channel Name
        try {
            // Extract logo URL
            String logoUrl = null;
            String logoPrefix = "tvg-logo=\"";
            int logoStart = extinfLine.indexOf(logoPrefix);
            if (logoStart != -1) {
                logoStart += logoPrefix.length();
                int logoEnd = extinfLine.indexOf("\"", logoStart);
                if (logoEnd != -1) {
                    logoUrl = extinfLine.substring(logoStart, logoEnd);
                }
            }
            
            // Extract channel name (after last comma)
            String channelName = null;
            int lastComma = extinfLine.lastIndexOf(",");
            if (lastComma != -1) {
                channelName = extinfLine.substring(lastComma + 1).trim();
            }
            
            // A missing comma or empty name yields null, so the loader skips the entry.
            if (channelName != null && !channelName.isEmpty()) {
                LiveTvChannel channel = new LiveTvChannel();
                channel.setChannelName(channelName);
                channel.setLogoUrl(logoUrl);
                channel.setStreamUrl(streamUrl);
                channel.setProvider("Pluto TV");
                return channel;
            }
        } catch (Exception e) {
            Logger.e("LiveTvFragment", "Error parsing Pluto TV channel", e);
        }
        
        return null;
    }
    
    private void showStreamLoading(String channelName) {
        // Skipped while the activity is finishing, since a dialog cannot be shown on it.
        if (getActivity() != null && !getActivity().isFinishing()) {
            if (streamLoadingDialog == null) {
                streamLoadingDialog = new ProgressDialog(getActivity());
                // Not cancelable, so only hideStreamLoading closes it and the user cannot dismiss
                // it during a lookup.
                streamLoadingDialog.setCancelable(false);
            }
            // A reused dialog gets the new channel name; show runs only if it is not already
            // visible.
            streamLoadingDialog.setMessage("Loading " + channelName + "...");
            if (!streamLoadingDialog.isShowing()) {
                streamLoadingDialog.show();
            }
        }
    }
    
    private void hideStreamLoading() {
        // Safe to call repeatedly; it does nothing when no dialog exists or none is showing.
        if (streamLoadingDialog != null && streamLoadingDialog.isShowing()) {
            streamLoadingDialog.dismiss();
        }
    }
}
