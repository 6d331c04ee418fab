/*
 * Shows a paged grid of TV shows from the API service, with genre, year, sort and adult filters, a
 * delayed search box in the toolbar, and D-pad key handling for remote control use. onCreateView
 * finds the views, sets up the grid and starts the genre and first-page loads. Scrolling near the
 * end asks for the next page, and a filter choice, a retry or a cleared search box reloads page
 * one. Page loads and searches share currentCall, isLoading, currentPage and hasMorePages, so one
 * request runs at a time and a reset or search cancels the one in flight. Each reply hides the
 * loading view and then shows the grid, the empty view or the error view; a grid click opens the
 * details activity with the show's id and name.
 */
package com.app.test.ui.tvshows;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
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
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;

import com.app.test.R;
import com.app.test.TvShowDetailsActivity;
import com.app.test.adapters.TvShowAdapter;
import com.app.test.api.ApiClient;
import com.app.test.api.TMDBApiService;
import com.app.test.models.Genre;
import com.app.test.models.GenreResponse;
import com.app.test.models.TvShow;
import com.app.test.models.TvShowResponse;
import com.app.test.utils.Logger;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TvShowsFragment extends Fragment {

    private GridView tvShowsGrid;
    private LinearLayout loadingLayout;
    private LinearLayout errorLayout;
    private LinearLayout emptyLayout;
    private TextView errorText;
    private Button retryButton;

    private TvShowAdapter tvShowAdapter;
    private TMDBApiService apiService;
    /**
     * Keeps the same order as the adapter's items, because the item click listener indexes into
     * this list by grid position.
     */
    private List<TvShow> tvShows;
    private List<Genre> genres;
    /**
     * Page number sent with each list request, starting at 1; loadMoreTvShows raises it before
     * asking for the next page.
     */
    private int currentPage = 1;
    /**
     * Set when a request starts and cleared in its callback, in resetAndReload or in
     * onDestroyView; both the scroll listener and loadTvShows check it.
     */
    private boolean isLoading = false;
    /**
     * Cleared once the last page has arrived or a search has returned results, which stops the
     * scroll listener from paging further.
     */
    private boolean hasMorePages = true;
    // The page or search request in flight, cancelled when a reload or search replaces it
    private Call<TvShowResponse> currentCall;

    // Search functionality
    private static final long SEARCH_DELAY_MS = 500;
    /**
     * Holds the delayed search runnable, so a newer keystroke can remove it before it runs.
     */
    private Handler searchHandler = new Handler();
    /**
     * Only the latest pending search is kept; each text change removes the previous runnable
     * before posting a new one.
     */
    private Runnable searchRunnable;

    // Filter state
    private String selectedGenre = null;
    /**
     * Null means no genre or year filter. These two and the next two fields are handed to the
     * filter dialog and, when any differs from its default, to getTvShows.
     */
    private Integer selectedYear = null;
    /**
     * hasFiltersApplied compares against this same literal, so the two must match or every load
     * takes the filtered request.
     */
    private String selectedSortBy = "popularity.desc";
    private boolean includeAdult = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu is not called and neither the search view nor the
        // filter item gets wired up.
        setHasOptionsMenu(true);
        // The lists are created here rather than in onCreateView, so the same list objects are
        // kept while the fragment instance lives.
        apiService = ApiClient.getApiService();
        tvShows = new ArrayList<>();
        genres = new ArrayList<>();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tv_shows, container, false);

        // Order matters: views must be found before the grid is set up, and the adapter must exist
        // before the first page's callback updates it.
        initViews(view);
        setupGridView();
        loadGenres();
        // Genres load at the same time and are only read when the filter dialog opens.
        loadTvShows(true);

        return view;
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        // Clear any existing menu items to prevent duplicates
        menu.clear();
        inflater.inflate(R.menu.tv_shows_menu, menu);

        // Set up search and filter functionality after menu inflation
        tvShowsGrid.post(() -> setupToolbarFocusHandling(menu));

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

    /**
     * Runs posted to the grid after menu inflation so the toolbar item views can be found by id in
     * the activity; each key listener is skipped when its view is not found.
     */
    private void setupToolbarFocusHandling(Menu menu) {
        // Handle filter item focus
        if (menu.findItem(R.id.action_filter) != null) {
            View filterActionView = requireActivity().findViewById(R.id.action_filter);
            if (filterActionView != null) {
                filterActionView.setOnKeyListener((v, keyCode, event) -> {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                            // The grid is not focusable in touch mode, so the touch variant is
                            // needed for it to take focus from the toolbar.
                            tvShowsGrid.requestFocusFromTouch();
                            tvShowsGrid.setSelection(tvShowsGrid.getFirstVisiblePosition());
                            return true;
                        }
                    }
                    return false;
                });
            }
        }

        // Handle search item focus
        MenuItem searchItem = menu.findItem(R.id.action_search);
        // getActionView returns null when the item has no action view, and then all search wiring
        // below is skipped.
        SearchView searchView = (SearchView) searchItem.getActionView();
        if (searchView != null) {
            // Configure SearchView for TV
            searchView.setQueryHint("Search TV shows...");
            // Lets the expanded search box use the full toolbar width instead of the default
            // limit.
            searchView.setMaxWidth(Integer.MAX_VALUE);
            searchView.setFocusable(true);
            searchView.setIconifiedByDefault(true);
            searchView.setFocusableInTouchMode(true);

            // Handle down navigation from search icon to grid
            View searchActionView = requireActivity().findViewById(R.id.action_search);
            if (searchActionView != null) {
                searchActionView.setOnKeyListener((v, keyCode, event) -> {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                            // Move focus from search to grid
                            tvShowsGrid.requestFocusFromTouch();
                            tvShowsGrid.setSelection(tvShowsGrid.getFirstVisiblePosition());
                            return true;
                        }
                    }
                    return false;
                });
            }

            // Handle focus changes when search is expanded/collapsed
            searchItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
                @Override
                public boolean onMenuItemActionExpand(MenuItem item) {
                    // When search is expanded, focus on search view
                    searchView.requestFocus();
                    // Post to ensure focus is properly set after the view is fully expanded
                    searchView.post(() -> {
                        searchView.requestFocus();
                        // Typed characters go to this inner text field, so it needs focus rather
                        // than the SearchView container.
                        View searchTextView = searchView.findViewById(androidx.appcompat.R.id.search_src_text);
                        if (searchTextView != null) {
                            searchTextView.requestFocus();
                        }
                    });
                    return true;
                }

                @Override
                public boolean onMenuItemActionCollapse(MenuItem item) {
                    // When search is collapsed, return focus to grid
                    tvShowsGrid.requestFocusFromTouch();
                    // Ensure the first item is selected if grid has items
                    if (tvShowAdapter != null && tvShowAdapter.getCount() > 0) {
                        tvShowsGrid.setSelection(tvShowsGrid.getFirstVisiblePosition());
                    }
                    return true;
                }
            });

            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    // Blank submits are consumed and ignored; returning true stops the SearchView
                    // from handling the submit itself.
                    if (!query.trim().isEmpty()) {
                        // Cancel any pending search
                        if (searchRunnable != null) {
                            searchHandler.removeCallbacks(searchRunnable);
                        }
                        // Perform immediate search on submit
                        performSearch(query.trim());
                        // Clear focus from search view to avoid keyboard staying open
                        searchView.clearFocus();
                    }
                    return true;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    // Cancel previous search
                    if (searchRunnable != null) {
                        searchHandler.removeCallbacks(searchRunnable);
                    }

                    // A blank box drops any pending search and goes back to the normal list with
                    // the current filters.
                    if (newText.trim().isEmpty()) {
                        // When search is empty, reset and reload all TV shows
                        resetAndReload();
                        return true;
                    }

                    // Create new search runnable with delay
                    final String trimmedQuery = newText.trim();
                    searchRunnable = () -> {
                        if (!trimmedQuery.isEmpty()) {
                            performSearch(trimmedQuery);
                        }
                    };

                    // Delay search execution to avoid too many API calls
                    searchHandler.postDelayed(searchRunnable, SEARCH_DELAY_MS);
                    return true;
                }
            });
        }
    }

    private void initViews(View view) {
        tvShowsGrid = view.findViewById(R.id.tv_shows_grid);
        loadingLayout = view.findViewById(R.id.loading_layout);
        errorLayout = view.findViewById(R.id.error_layout);
        emptyLayout = view.findViewById(R.id.empty_layout);
        errorText = view.findViewById(R.id.error_text);
        retryButton = view.findViewById(R.id.retry_button);

        // Retry always restarts from page one with the current filters, whether a page or a search
        // had failed.
        retryButton.setOnClickListener(v -> {
            resetAndReload();
        });
    }

    private void setupGridView() {
        // The adapter is given the fragment's list object; later changes go through updateTvShows
        // and addTvShows.
        tvShowAdapter = new TvShowAdapter(getContext(), tvShows);
        tvShowsGrid.setAdapter(tvShowAdapter);

        // Dynamically set the number of columns based on screen width
        setGridViewColumns();

        // Set focus properties for TV navigation
        tvShowsGrid.setFocusable(true);
        // Kept out of touch mode focus, which is why the toolbar handlers use
        // requestFocusFromTouch to move focus here.
        tvShowsGrid.setFocusableInTouchMode(false);

        // Handle key events for D-pad navigation
        tvShowsGrid.setOnKeyListener((v, keyCode, event) -> {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                // A center or enter press on the selected cell is passed to performItemClick, so a
                // remote selection reaches the same item click listener as a touch.
                if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) {
                    // Handle center click for TV navigation
                    int selectedPosition = tvShowsGrid.getSelectedItemPosition();
                    // INVALID_POSITION means no cell is selected; the key is then left unconsumed.
                    if (selectedPosition != AdapterView.INVALID_POSITION) {
                        // Manually trigger the item click
                        tvShowsGrid.performItemClick(
                                tvShowsGrid.getSelectedView(),
                                selectedPosition,
                                tvShowAdapter.getItemId(selectedPosition));
                        return true;
                    }
                }
            }
            return false;
        });

        tvShowsGrid.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Loads the next page within five items of the end, for example 10 first visible
                // plus 6 visible gives 16, which is at least 20 - 5 = 15.
                if (!isLoading && hasMorePages && (firstVisibleItem + visibleItemCount >= totalItemCount - 5)
                        && totalItemCount > 0) {
                    loadMoreTvShows();
                }
            }
        });

        tvShowsGrid.setOnItemClickListener((parent, view, position, id) -> {
            // Relies on tvShows holding the same items in the same order as the adapter.
            TvShow selectedTvShow = tvShows.get(position);
            Intent intent = new Intent(requireActivity(), TvShowDetailsActivity.class);
            intent.putExtra("tv_show_id", selectedTvShow.getId());
            intent.putExtra("tv_show_name", selectedTvShow.getName());
            startActivity(intent);
        });
    }

    /**
     * Columns are the screen width in dp divided by 110, kept within 2 to 6. For example 720 px at
     * density 2.0 is 360 dp, 3.27, so 3 columns; 1920 px at density 2.0 is 960 dp, 8.7, kept at 6.
     */
    private void setGridViewColumns() {
        // Calculate the number of columns based on screen width to prevent overflow
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int screenWidthPx = displayMetrics.widthPixels;
        float density = displayMetrics.density;
        float screenWidthDp = screenWidthPx / density;

        // Base logical width for the column calculation
        float baseColumnWidthDp = 110.0f;

        // Calculate columns by dividing the screen width by the base width
        int numColumns = (int) (screenWidthDp / baseColumnWidthDp);

        int minColumns = 2;
        int maxColumns = 6;

        // Ensure we have columns within reasonable limits
        numColumns = Math.max(minColumns, Math.min(maxColumns, numColumns));

        tvShowsGrid.setNumColumns(numColumns);
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Width changes on rotation, so the column count is recomputed; this callback only fires
        // when the activity handles the change itself instead of being recreated.
        setGridViewColumns();
    }

    private void loadGenres() {
        Call<GenreResponse> genresCall = apiService.getTvGenres("YOUR_TMDB_API_KEY");
        genresCall.enqueue(new Callback<GenreResponse>() {
            @Override
            public void onResponse(Call<GenreResponse> call, Response<GenreResponse> response) {
                if (response.isSuccessful() && response.body() != null) {
                    genres.clear();
                    // Id 0 goes first as the no-genre choice; the server genres follow in the
                    // order received.
                    genres.add(new Genre(0, "All Genres")); // Add "All" option
                    genres.addAll(response.body().getGenres());
                }
            }

            @Override
            public void onFailure(Call<GenreResponse> call, Throwable t) {
                // Genre loading failures are ignored
            }
        });
    }

    /**
     * isRefresh chooses replace or append: true restarts at page one and replaces the grid, false
     * fetches currentPage, already raised by loadMoreTvShows, and appends.
     */
    private void loadTvShows(boolean isRefresh) {
        // Only one list request runs at a time. A next page asked for while one is in flight is
        // dropped, not queued; a reset or search cancels the one in flight first.
        if (isLoading) {
            return;
        }

        isLoading = true;
        showLoading(true);

        if (isRefresh) {
            currentPage = 1;
            hasMorePages = true;
        }

        Call<TvShowResponse> tvShowResponseCall;
        // The popular list is used only while every filter is at its default; any change switches
        // to the filtered request carrying all four values.
        if (hasFiltersApplied()) {
            tvShowResponseCall = apiService.getTvShows("YOUR_TMDB_API_KEY", currentPage,
                    selectedGenre, selectedYear, selectedSortBy, includeAdult);
        } else {
            tvShowResponseCall = apiService.getPopularTvShows("YOUR_TMDB_API_KEY", currentPage);
        }

        // Kept so a later search, reset or view teardown can cancel this request.
        currentCall = tvShowResponseCall;
        tvShowResponseCall.enqueue(new Callback<TvShowResponse>() {
            @Override
            public void onResponse(Call<TvShowResponse> call, Response<TvShowResponse> response) {
                // Cleared first so paging can start again, whatever the response holds.
                isLoading = false;
                showLoading(false);

                if (response.isSuccessful() && response.body() != null) {
                    TvShowResponse tvShowResponse = response.body();
                    List<TvShow> newTvShows = tvShowResponse.getResults();

                    // On refresh the adapter gets the new page alone, and tvShows is refilled just
                    // below, so both end up holding the same items.
                    if (isRefresh) {
                        tvShows.clear();
                        tvShowAdapter.updateTvShows(newTvShows);
                    } else {
                        tvShowAdapter.addTvShows(newTvShows);
                    }

                    tvShows.addAll(newTvShows);
                    // For example page 3 with getTotalPages 3 gives false and paging stops; page 2
                    // of 3 gives true.
                    hasMorePages = currentPage < tvShowResponse.getTotalPages();

                    // The empty view appears only when tvShows is empty after this page; an empty
                    // later page leaves the earlier items shown.
                    if (tvShows.isEmpty()) {
                        showEmpty(true);
                    } else {
                        showContent(true);
                    }
                } else {
                    showError("Failed to load TV shows");
                }
            }

            @Override
            public void onFailure(Call<TvShowResponse> call, Throwable t) {
                // A cancel from resetAndReload, performSearch or onDestroyView arrives here;
                // returning early leaves the flags and views as the replacing request or teardown
                // set them.
                if (call.isCanceled()) {
                    return;
                }
                isLoading = false;
                showLoading(false);
                showError("Network error: " + t.getMessage());
            }
        });
    }

    private void loadMoreTvShows() {
        if (hasMorePages) {
            // Raised before the call, because loadTvShows reads currentPage to build the request.
            currentPage++;
            loadTvShows(false);
        }
    }

    private void showFilterDialog() {
        // The dialog receives the genres loaded so far, which stays empty while their request is
        // pending or after it failed.
        TvShowFilterDialogFragment dialog = TvShowFilterDialogFragment.newInstance(
                genres, selectedGenre, selectedYear, selectedSortBy, includeAdult);
        dialog.setFilterListener(this::applyFilters);
        dialog.show(getParentFragmentManager(), "tv_filter_dialog");
    }

    /**
     * Stores all four values, then reloads page one; text still in the search box is not searched
     * again.
     */
    private void applyFilters(String genre, Integer year, String sort, boolean adult) {
        selectedGenre = genre;
        selectedYear = year;
        selectedSortBy = sort;
        includeAdult = adult;

        // Reset and reload with new filters
        resetAndReload();
    }

    /**
     * For example genre null, year 2020, default sort and adult false gives true because of the
     * year alone.
     */
    private boolean hasFiltersApplied() {
        return selectedGenre != null ||
                selectedYear != null ||
                !selectedSortBy.equals("popularity.desc") ||
                includeAdult;
    }

    private void performSearch(String query) {
        // Clear current list for search results
        tvShows.clear();
        currentPage = 1;
        hasMorePages = true;
        tvShowAdapter.updateTvShows(tvShows);
        // A page or search still in flight would add its reply to these results
        if (currentCall != null) {
            currentCall.cancel();
        }
        // Set directly, without the early return in loadTvShows, because a search always replaces
        // whatever was loading.
        isLoading = true;

        // Show loading state
        showLoading(true);

        // Only page 1 is requested, and hasMorePages is cleared once results arrive, so scrolling
        // does not page search results.
        Call<TvShowResponse> call = apiService.searchTvShows(
                "YOUR_TMDB_API_KEY",
                query,
                currentPage,
                includeAdult);

        currentCall = call;
        call.enqueue(new Callback<TvShowResponse>() {
            @Override
            public void onResponse(Call<TvShowResponse> call, Response<TvShowResponse> response) {
                isLoading = false;
                showLoading(false);

                if (response.isSuccessful() && response.body() != null) {
                    List<TvShow> searchResults = response.body().getResults();
                    if (searchResults != null && !searchResults.isEmpty()) {
                        tvShows.addAll(searchResults);
                        // The adapter and tvShows get the same items, keeping click positions
                        // aligned.
                        tvShowAdapter.updateTvShows(searchResults);
                        showContent(true);
                        hasMorePages = false;

                        // Show result count in toast
                        Toast.makeText(requireContext(),
                                "Found " + response.body().getTotalResults() + " TV shows",
                                Toast.LENGTH_SHORT).show();
                    } else {
                        // Null and empty result lists both count as no match.
                        showEmpty(true);
                        Toast.makeText(requireContext(), "No TV shows found", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    showError("Search failed");
                }
            }

            @Override
            public void onFailure(Call<TvShowResponse> call, Throwable t) {
                if (call.isCanceled()) {
                    return;
                }
                isLoading = false;
                showLoading(false);
                showError("Error: " + t.getMessage());
            }
        });
    }

    /**
     * loadTvShows(true) also resets these. A request still in flight is cancelled first, so that
     * the reload is not dropped and the old reply does not land.
     */
    private void resetAndReload() {
        if (currentCall != null) {
            currentCall.cancel();
        }
        // Cleared after the cancel because the cancelled callback returns without touching it;
        // otherwise loadTvShows would return at once.
        isLoading = false;
        currentPage = 1;
        hasMorePages = true;
        loadTvShows(true);
    }

    private void showLoading(boolean show) {
        loadingLayout.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    private void showContent(boolean show) {
        tvShowsGrid.setVisibility(show ? View.VISIBLE : View.GONE);
        errorLayout.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.GONE);
    }

    /**
     * The grid is hidden but tvShows keeps its items; retry reloads from page one instead of
     * showing them again.
     */
    private void showError(String message) {
        errorText.setText(message);
        errorLayout.setVisibility(View.VISIBLE);
        tvShowsGrid.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.GONE);
    }

    private void showEmpty(boolean show) {
        emptyLayout.setVisibility(show ? View.VISIBLE : View.GONE);
        tvShowsGrid.setVisibility(show ? View.GONE : View.VISIBLE);
        errorLayout.setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refresh the adapter to update progress bars
        if (tvShowAdapter != null) {
            // No new data is fetched; rows are rebound from the current items.
            tvShowAdapter.notifyDataSetChanged();
            Logger.d("TvShowsFragment", "Refreshing TV show adapter to update progress bars");
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A pending search or reply would otherwise run after the screen is gone
        if (searchRunnable != null) {
            searchHandler.removeCallbacks(searchRunnable);
        }
        if (currentCall != null) {
            currentCall.cancel();
        }
        // The cancelled reply does not clear this, and a recreated view starts its first load
        // through loadTvShows, which would return early if it were still set.
        isLoading = false;
    }
}
