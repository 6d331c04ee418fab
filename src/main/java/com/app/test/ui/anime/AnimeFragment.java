package com.app.test.ui.anime;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;

import com.app.test.AnimeDetailsActivity;
import com.app.test.R;
import com.app.test.adapters.AnimeAdapter;
import com.app.test.api.AnimeApiClient;
import com.app.test.api.AnimeApiService;
import com.app.test.models.Anime;
import com.app.test.models.AnimeHomeResponse;
import com.app.test.models.AnimeSearchResponse;
import com.app.test.utils.Logger;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Grid of anime for touch and TV remote. Starts from the home API, falls back to the search API,
 * and supports filters, delayed search and infinite scroll.
 */
public class AnimeFragment extends Fragment {

    // Views
    private GridView animeGrid;
    private LinearLayout loadingLayout;
    private LinearLayout errorLayout;
    private LinearLayout emptyLayout;
    private TextView errorText;
    private Button retryButton;

    // API and Data
    private AnimeApiService apiService;
    private AnimeAdapter animeAdapter;
    private List<Anime> allAnimes;
    private List<String> availableGenres;

    // Filter state (UI selections)
    private String selectedGenre = "All Genres";
    private String selectedType = "All Types";
    private String selectedStatus = "All Status";
    private String selectedLanguage = "All Languages";
    private String selectedSort = "Default";

    // Pagination
    private int currentPage = 1;
    private boolean isLoadingMore = false;
    // Raised by each home load, search and first page; a reply to an earlier one is dropped.
    private int loadGeneration = 0;
    private boolean hasMorePages = true;

    // Search functionality
    private String currentSearchQuery = "";
    /**
     * Runs on the main looper, so delayed searches touch views on the UI thread.
     */
    private Handler searchHandler = new Handler(Looper.getMainLooper());
    private Runnable searchRunnable;
    private static final long SEARCH_DELAY_MS = 1000; // 1 second delay for search

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        // Initialize API service
        apiService = AnimeApiClient.getApiService();

        // Initialize data structures
        allAnimes = new ArrayList<>();

        // Initialize available genres (will be populated from home API)
        availableGenres = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_anime, container, false);

        // Initialize views
        initViews(view);

        // Setup GridView
        setupGridView();

        // Load initial data using home API
        loadInitialData();

        return view;
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        // Inflate the menu resource
        inflater.inflate(R.menu.anime_menu, menu);

        // Handle search and filter setup properly for TV
        this.animeGrid.post(() -> {
            // Posted to the grid so it runs after the menu is inflated and laid out. The toolbar
            // views are looked up through the activity, and if they are still absent the key
            // listeners are simply not installed.
            setupToolbarFocusHandling(menu);
        });

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == R.id.action_filter) {
            showFilterDialog();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void setupToolbarFocusHandling(Menu menu) {
        // Handle filter button focus
        MenuItem filterItem = menu.findItem(R.id.action_filter);
        if (filterItem != null) {
            View filterView = requireActivity().findViewById(R.id.action_filter);
            if (filterView != null) {
                filterView.setOnKeyListener((v, keyCode, event) -> {
                    if (event.getAction() == KeyEvent.ACTION_DOWN &&
                            keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                        // DPAD down from the toolbar moves focus into the grid at its first
                        // visible cell. Returning true stops the default focus search from
                        // choosing another target.
                        animeGrid.requestFocusFromTouch();
                        animeGrid.setSelection(animeGrid.getFirstVisiblePosition());
                        return true;
                    }
                    return false;
                });
            }
        }

        // Handle search item
        MenuItem searchItem = menu.findItem(R.id.action_search);
        if (searchItem != null) {
            SearchView searchView = (SearchView) searchItem.getActionView();
            if (searchView != null) {
                // Configure SearchView for TV
                searchView.setQueryHint("Search anime...");
                searchView.setMaxWidth(Integer.MAX_VALUE);
                searchView.setFocusable(true);
                searchView.setIconifiedByDefault(true);
                searchView.setFocusableInTouchMode(true);

                // Handle the search menu item in toolbar
                View searchMenuView = requireActivity().findViewById(R.id.action_search);
                if (searchMenuView != null) {
                    searchMenuView.setOnKeyListener((v, keyCode, event) -> {
                        if (event.getAction() == KeyEvent.ACTION_DOWN &&
                                keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                            animeGrid.requestFocusFromTouch();
                            animeGrid.setSelection(animeGrid.getFirstVisiblePosition());
                            return true;
                        }
                        return false;
                    });
                }

                // Handle focus properly when expanding/collapsing search
                searchItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
                    @Override
                    public boolean onMenuItemActionExpand(MenuItem item) {
                        searchView.requestFocus();
                        // Focus is requested again after expansion settles, then moved into the
                        // inner text field so typing goes straight into the query.
                        searchView.post(() -> {
                            searchView.requestFocus();
                            View searchSrcText = searchView.findViewById(androidx.appcompat.R.id.search_src_text);
                            if (searchSrcText != null) {
                                searchSrcText.requestFocus();
                            }
                        });
                        return true;
                    }

                    @Override
                    public boolean onMenuItemActionCollapse(MenuItem item) {
                        animeGrid.requestFocusFromTouch();
                        // setSelection runs only when there are items to select.
                        if (animeAdapter != null && animeAdapter.getCount() > 0) {
                            animeGrid.setSelection(animeGrid.getFirstVisiblePosition());
                        }
                        return true;
                    }
                });

                // Handle search query submission
                searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                    @Override
                    public boolean onQueryTextSubmit(String query) {
                        // Cancels any pending delayed search so a submitted query is not sent a
                        // second time when the timer fires.
                        if (searchRunnable != null) {
                            searchHandler.removeCallbacks(searchRunnable);
                        }
                        performSearch(query);
                        return true;
                    }

                    @Override
                    public boolean onQueryTextChange(final String newText) {
                        if (searchRunnable != null) {
                            searchHandler.removeCallbacks(searchRunnable);
                        }

                        // Clearing the box reloads the home listing at once, without the delay,
                        // and drops the search query so later pages fall back to the generic
                        // query.
                        if (newText.isEmpty()) {
                            currentSearchQuery = "";
                            currentPage = 1;
                            hasMorePages = true;
                            loadInitialData();
                        } else {
                            // Each keystroke replaces the pending runnable. Only the text still
                            // present after SEARCH_DELAY_MS without typing is searched; newText is
                            // captured per runnable.
                            searchRunnable = () -> performSearch(newText);
                            searchHandler.postDelayed(searchRunnable, SEARCH_DELAY_MS);
                        }

                        return true;
                    }
                });
            }
        }
    }

    private void setupGridView() {
        // Setup adapter
        animeAdapter = new AnimeAdapter(getContext(), allAnimes);
        animeGrid.setAdapter(animeAdapter);

        // Set column count based on screen size
        setGridViewColumns();

        // Enable focus for TV
        animeGrid.setFocusable(true);
        animeGrid.setFocusableInTouchMode(false);

        // Handle key events (Enter/DPAD Center)
        animeGrid.setOnKeyListener((v, keyCode, event) -> {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) {
                    // Center/Enter turns the current selection into an item click, so remote and
                    // touch share the click listener. With no selection the key is not consumed.
                    int position = animeGrid.getSelectedItemPosition();
                    if (position != GridView.INVALID_POSITION) {
                        animeGrid.performItemClick(
                                animeGrid.getSelectedView(),
                                position,
                                animeAdapter.getItemId(position)
                        );
                        return true;
                    }
                }
            }
            return false;
        });

        // Handle item click (touch)
        animeGrid.setOnItemClickListener((parent, view, position, id) -> {
            Intent intent = new Intent(requireActivity(), AnimeDetailsActivity.class);
            // position indexes allAnimes directly, so allAnimes must hold the same items in the
            // same order as the adapter. Every path that changes one changes the other.
            intent.putExtra("anime_id", allAnimes.get(position).getId());
            intent.putExtra("anime_name", allAnimes.get(position).getName());
            requireActivity().startActivity(intent);
        });

        // Handle item focus for TV
        animeGrid.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (view != null) {
                    view.setSelected(true);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });

        // Handle infinite scroll
        animeGrid.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {}

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                // Check if we're near the bottom of a grid that has items (not while the first
                // load is pending)
                if (!isLoadingMore && hasMorePages && totalItemCount > 0 &&
                        (firstVisibleItem + visibleItemCount >= totalItemCount - 5)) {
                    loadMoreAnimes();
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Force refresh of the adapter to update any progress bar changes
        if (animeAdapter != null) {
            // Rebinds visible cells on return, e.g. from the details screen, so per-item progress
            // is redrawn.
            animeAdapter.notifyDataSetChanged();
            Logger.d("AnimeFragment", "Refreshing anime adapter to update progress bars");
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A search still waiting out its delay would otherwise run after the views are gone.
        if (searchRunnable != null) {
            searchHandler.removeCallbacks(searchRunnable);
        }
    }

    private void setGridViewColumns() {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        float widthDp = displayMetrics.widthPixels / displayMetrics.density;
        int orientation = getResources().getConfiguration().orientation;

        int columns;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Roughly one column per 110dp, clamped to 2..6. Examples: 360dp gives 3, 200dp gives
            // 2, 960dp gives 8 capped to 6. Both orientations use the same rule.
            columns = Math.max(2, Math.min(6, (int) (widthDp / 110)));
        } else {
            columns = Math.max(2, Math.min(6, (int) (widthDp / 110)));
        }

        animeGrid.setNumColumns(columns);
    }

    private void initViews(View view) {
        animeGrid = view.findViewById(R.id.anime_grid);
        loadingLayout = view.findViewById(R.id.loading_layout);
        errorLayout = view.findViewById(R.id.error_layout);
        emptyLayout = view.findViewById(R.id.empty_layout);
        errorText = view.findViewById(R.id.error_text);
        retryButton = view.findViewById(R.id.retry_button);

        // Retry clears the list and goes straight to the search API, not the home API.
        retryButton.setOnClickListener(v -> resetAndReload());
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reached when the activity handles the configuration change itself instead of being
        // recreated, so columns must be recomputed here.
        setGridViewColumns();
    }

    // ==================== DATA LOADING ====================

    /**
     * Load initial data when fragment opens
     * 1. Call home API to get data
     * 2. Store available genres
     * 3. Display home data
     */
    private void loadInitialData() {
        // A search or page still pending is dropped: the home list replaces it. Likewise this
        // reply is dropped once a search or load has begun after it.
        final int generation = ++loadGeneration;
        showLoading(true);

        apiService.getAnimeHome().enqueue(new Callback<AnimeHomeResponse>() {
            @Override
            public void onResponse(Call<AnimeHomeResponse> call,
                                   Response<AnimeHomeResponse> response) {
                if (generation != loadGeneration) return;
                if (response.isSuccessful() && response.body() != null &&
                        response.body().isSuccess()) {

                    AnimeHomeResponse.AnimeHomeData homeData = response.body().getData();

                    // Store genres for filter dialog
                    if (homeData.getGenres() != null) {
                        // Genres are replaced only when the response carries them; otherwise the
                        // previous list stays available to the filter dialog.
                        availableGenres.clear();
                        availableGenres.addAll(homeData.getGenres());
                    }

                    // Display home data (mostPopularAnimes)
                    if (homeData.getMostPopularAnimes() != null) {
                        // Filter out 18+ content
                        List<Anime> filteredAnimes = filterOut18PlusContent(homeData.getMostPopularAnimes());

                        allAnimes.clear();
                        allAnimes.addAll(filteredAnimes);
                        // The adapter receives its own copy, so allAnimes can later be cleared and
                        // refilled without altering the list handed to the adapter.
                        animeAdapter.updateAnimes(new ArrayList<>(allAnimes));
                    }

                    showContent(true);
                } else {
                    // If home API fails, fall back to the search API
                    loadAnimes(false);
                }
            }

            @Override
            public void onFailure(Call<AnimeHomeResponse> call, Throwable t) {
                if (generation != loadGeneration) return;
                // If home API fails, fall back to the search API
                loadAnimes(false);
            }
        });
    }

    /**
     * Filter out all content with 18+ rating
     */
    private List<Anime> filterOut18PlusContent(List<Anime> animes) {
        List<Anime> filteredList = new ArrayList<>();
        for (Anime anime : animes) {
            String rating = anime.getRating();
            // Skip if contains 18+
            if (rating == null || !rating.contains("18")) {
                filteredList.add(anime);
            }
        }
        return filteredList;
    }

    /**
     * Load more animes for pagination (infinite scroll)
     * Called when user scrolls near the bottom
     */
    private void loadMoreAnimes() {
        loadAnimes(true);
    }

    /**
     * Main method to load animes from search API
     *
     * @param isLoadMore true for pagination, false for initial load or filter apply
     *
     * Flow:
     * 1. Determine query based on current state
     * 2. Add filters if applied
     * 3. Call search API
     * 4. Filter out 18+ content
     * 5. Update UI
     */
    private void loadAnimes(boolean isLoadMore) {
        // Prevent multiple simultaneous load more requests
        if (isLoadMore) {
            // Only one page request at a time, and none once the server reports the last page.
            if (isLoadingMore || !hasMorePages) {
                return;
            }
            isLoadingMore = true;
            // With items already shown, showLoading leaves the grid visible and only adds the
            // spinner.
            showLoading(true);
        } else {
            // Reset pagination for new search/filter
            currentPage = 1;
            hasMorePages = true;
        }

        // API requires at least a query parameter
        // If no filters applied, use "anime" as a generic search to get all animes
        String query;
        if (currentSearchQuery.isEmpty()) {
            // If filters are applied but no search query, use generic term
            if (hasFiltersApplied()) {
                // The search API needs a query. "a" is used when filters are set and "anime" when
                // none are; a typed query always takes precedence.
                query = "a"; // Single letter to match all animes
            } else {
                query = "anime"; // Generic search term
            }
        } else {
            query = currentSearchQuery;
        }

        // Get filter API values (converted to API format)
        String genreApi = convertGenreToApiFormat(selectedGenre);
        String typeApi = convertTypeToApiFormat(selectedType);
        String statusApi = convertStatusToApiFormat(selectedStatus);
        String languageApi = convertLanguageToApiFormat(selectedLanguage);
        String sortApi = convertSortToApiFormat(selectedSort);

        // Call search API with all filters. A next page belongs to the list it extends.
        final int generation = isLoadMore ? loadGeneration : ++loadGeneration;
        apiService.searchAnime(
                query,                  // search query (required by API)
                currentPage,            // page number
                genreApi,               // genre filter (API format)
                typeApi,                // type filter (API format)
                statusApi,              // status filter (API format)
                null,                   // rated filter (not in UI)
                null,                   // score filter (not in UI)
                null,                   // season filter (not in UI)
                languageApi,            // language filter (API format)
                sortApi                 // sort filter (API format)
        ).enqueue(new Callback<AnimeSearchResponse>() {
            @Override
            public void onResponse(Call<AnimeSearchResponse> call,
                                   Response<AnimeSearchResponse> response) {
                // Both flags are cleared before the response is inspected, so a failed or empty
                // page never leaves pagination blocked. A reply overtaken by a newer search or
                // load leaves the list and spinner to that one.
                isLoadingMore = false;
                if (generation != loadGeneration) return;
                showLoading(false);

                if (response.isSuccessful() && response.body() != null &&
                        response.body().isSuccess()) {

                    AnimeSearchResponse.AnimeSearchData searchData =
                            response.body().getData();

                    if (searchData.getAnimes() != null) {
                        // Filter out 18+ content
                        List<Anime> filteredAnimes =
                                filterOut18PlusContent(searchData.getAnimes());

                        if (isLoadMore) {
                            // PAGINATION: Append to existing list
                            allAnimes.addAll(filteredAnimes);
                            // Appends the same filtered items to both lists so positions stay
                            // aligned.
                            animeAdapter.addAnimes(filteredAnimes);
                        } else {
                            // NEW SEARCH: Replace list
                            allAnimes.clear();
                            allAnimes.addAll(filteredAnimes);
                            animeAdapter.updateAnimes(new ArrayList<>(allAnimes));
                        }

                        // Update pagination info
                        currentPage = searchData.getCurrentPage() + 1;
                        hasMorePages = searchData.isHasNextPage();

                        // Display content or empty state
                        if (allAnimes.isEmpty()) {
                            showEmpty(true);
                        } else {
                            showContent(true);
                        }
                    } else {
                        // No animes in response
                        if (isLoadMore) {
                            // Just don't add anything
                            showContent(true);
                        } else {
                            showEmpty(true);
                        }
                    }
                } else {
                    // A failed response shows the error layout even while paging, hiding the grid.
                    // A transport failure during paging is silent.
                    showError("Failed to load anime");
                }
            }

            @Override
            public void onFailure(Call<AnimeSearchResponse> call, Throwable t) {
                // Cleared here as well, so a network failure during paging lets the next scroll
                // retry.
                isLoadingMore = false;
                if (generation != loadGeneration) return;
                showLoading(false);
                // Only show an error for initial load failures, silent for pagination
                if (!isLoadMore) {
                    showError("Network error. Please check your connection.");
                }
            }
        });
    }

    /**
     * Perform search with a text query
     * Called when user types in search box
     */
    private void performSearch(String query) {
        // Stored so later pages from scrolling continue with this query.
        currentSearchQuery = query;
        currentPage = 1;
        // No next page is asked for by scrolling until the search's reply says there is one.
        hasMorePages = false;
        showLoading(true);

        // Get current filter values for API call
        String genreApi = convertGenreToApiFormat(selectedGenre);
        String typeApi = convertTypeToApiFormat(selectedType);
        String statusApi = convertStatusToApiFormat(selectedStatus);
        String languageApi = convertLanguageToApiFormat(selectedLanguage);
        String sortApi = convertSortToApiFormat(selectedSort);

        // Search for animes with current filters
        final int generation = ++loadGeneration;
        apiService.searchAnime(query, currentPage, genreApi, typeApi, statusApi, null, null, null, languageApi, sortApi)
                .enqueue(new Callback<AnimeSearchResponse>() {
            @Override
            public void onResponse(Call<AnimeSearchResponse> call,
                                   Response<AnimeSearchResponse> response) {
                // The screen may have been left while the search ran (no context then), or a newer search
                // or load may own the list.
                if (getContext() == null || generation != loadGeneration) return;
                if (response.isSuccessful() && response.body() != null &&
                        response.body().isSuccess()) {

                    AnimeSearchResponse.AnimeSearchData animeData =
                            response.body().getData();

                    if (animeData != null && animeData.getAnimes() != null) {
                        // Update anime list, without 18+ content like every other load
                        allAnimes = filterOut18PlusContent(animeData.getAnimes());

                        // Update adapter
                        animeAdapter = new AnimeAdapter(getContext(), allAnimes);
                        animeGrid.setAdapter(animeAdapter);

                        // Update pagination info
                        hasMorePages = animeData.isHasNextPage();
                        currentPage = animeData.getCurrentPage() + 1;

                        // Show result count
                        int resultCount = allAnimes.size();
                        // Example: 1 gives "Found 1 anime", 12 gives "Found 12 animes".
                        String message = resultCount == 1 ? "Found 1 anime" :
                                "Found " + resultCount + " animes";
                        Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();

                        showLoading(false);

                        if (allAnimes.isEmpty()) {
                            showEmpty(true);
                        } else {
                            showContent(true);
                        }
                    } else {
                        // Missing data here is reported as an error, whereas loadAnimes shows the
                        // empty state.
                        showError("No results found");
                    }
                } else {
                    showError("Search failed. Please try again.");
                }
            }

            @Override
            public void onFailure(Call<AnimeSearchResponse> call, Throwable t) {
                Logger.e("AnimeFragment", "Search error", t);
                if (generation != loadGeneration) return;
                showError("Search error: " + t.getMessage());
            }
        });
    }

    /**
     * Reset and reload data
     * Called when filters change or retry button clicked
     */
    private void resetAndReload() {
        currentPage = 1;
        hasMorePages = true;
        isLoadingMore = false;
        allAnimes.clear();
        animeAdapter.updateAnimes(allAnimes);
        showLoading(true);
        // loadAnimes(false) resets the page again, so the request is always for page 1.
        loadAnimes(false);
    }

    // ==================== FILTER MANAGEMENT ====================

    /**
     * Show filter dialog to user
     */
    private void showFilterDialog() {
        // The dialog is opened with the current selections so it shows them.
        AnimeFilterDialogFragment filterDialog =
                AnimeFilterDialogFragment.newInstance(
                        availableGenres,
                        selectedGenre,
                        selectedType,
                        selectedStatus,
                        selectedLanguage,
                        selectedSort
                );

        // Set listener to receive filter changes
        filterDialog.setFilterListener((genre, type, status, language, sort) -> {
            // Apply new filters and reload
            applyFilters(genre, type, status, language, sort);
        });

        filterDialog.show(getParentFragmentManager(), "anime_filter_dialog");
    }

    /**
     * Apply selected filters and reload data
     * This is where filter values are stored and API call is triggered
     */
    private void applyFilters(String genre, String type, String status, String language, String sort) {
        selectedGenre = genre;
        selectedType = type;
        selectedStatus = status;
        selectedLanguage = language;
        selectedSort = sort;

        // Reset and reload with new filters
        resetAndReload();
    }

    /**
     * Convert genre display name to API format
     * Example: "Action" -> "action", "Slice of Life" -> "slice-of-life"
     */
    private String convertGenreToApiFormat(String genre) {
        // Each converter maps its "All"/"Default" label to null, meaning that filter is not
        // applied. Labels must be non-null. Example: "Slice of Life" becomes "slice-of-life".
        if (genre.equals("All Genres")) {
            return null;
        }
        // Convert to lowercase and replace spaces with hyphens
        return genre.toLowerCase().replace(" ", "-");
    }

    /**
     * Convert type display name to API format
     * Example: "TV" -> "tv", "OVA" -> "ova"
     */
    private String convertTypeToApiFormat(String type) {
        if (type.equals("All Types")) {
            return null;
        }
        return type.toLowerCase();
    }

    /**
     * Convert status display name to API format
     * Example: "Currently Airing" -> "currently-airing"
     */
    private String convertStatusToApiFormat(String status) {
        // Unknown labels also map to null, the same as no filter.
        if (status.equals("All Status")) {
            return null;
        }
        switch (status) {
            case "Currently Airing":
                return "currently-airing";
            case "Finished Airing":
                return "finished-airing";
            case "Not Yet Aired":
                return "not-yet-aired";
            default:
                return null;
        }
    }

    /**
     * Convert language display name to API format
     * Example: "Sub" -> "sub", "Sub & Dub" -> "sub-&-dub"
     */
    private String convertLanguageToApiFormat(String language) {
        if (language.equals("All Languages")) {
            return null;
        }
        switch (language) {
            case "Sub":
                return "sub";
            case "Dub":
                return "dub";
            case "Sub & Dub":
                // The literal "&" is kept in the API value.
                return "sub-&-dub";
            default:
                return null;
        }
    }

    /**
     * Convert sort display name to API format
     * Example: "Name A-Z" -> "name", "Most Watched" -> "most-watched"
     */
    private String convertSortToApiFormat(String sort) {
        if (sort.equals("Default")) {
            return null;
        }
        switch (sort) {
            case "Name A-Z":
                return "name";
            case "Most Watched":
                return "most-watched";
            case "Score":
                return "score";
            case "Released Date":
                return "released-date";
            case "Recently Updated":
                return "recently-updated";
            case "Recently Added":
                return "recently-added";
            default:
                return null;
        }
    }

    /**
     * Check if any filters are currently applied
     * This helps determine what generic search query to use
     */
    private boolean hasFiltersApplied() {
        // These labels must match exactly what the filter dialog returns. Any other value counts
        // as a filter and switches the generic query to "a".
        return !selectedGenre.equals("All Genres") ||
               !selectedType.equals("All Types") ||
               !selectedStatus.equals("All Status") ||
               !selectedLanguage.equals("All Languages") ||
               !selectedSort.equals("Default");
    }

    // ==================== UI STATE MANAGEMENT ====================

    private void showLoading(boolean show) {
        loadingLayout.setVisibility(show ? View.VISIBLE : View.GONE);
        // Hide other layouts when loading with nothing shown yet
        if (show && allAnimes.isEmpty()) {
            animeGrid.setVisibility(View.GONE);
            errorLayout.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.GONE);
        }
    }

    private void showContent(boolean show) {
        // showContent(false) hides every layout.
        animeGrid.setVisibility(show ? View.VISIBLE : View.GONE);
        errorLayout.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.GONE);
    }

    private void showError(String message) {
        errorText.setText(message);
        errorLayout.setVisibility(View.VISIBLE);
        animeGrid.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.GONE);
    }

    private void showEmpty(boolean show) {
        emptyLayout.setVisibility(show ? View.VISIBLE : View.GONE);
        // showEmpty(false) shows the grid again.
        animeGrid.setVisibility(show ? View.GONE : View.VISIBLE);
        errorLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.GONE);
    }
}
