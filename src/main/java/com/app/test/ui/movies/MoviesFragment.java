package com.app.test.ui.movies;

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
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;

import com.app.test.MovieDetailsActivity;
import com.app.test.R;
import com.app.test.adapters.MovieAdapter;
import com.app.test.api.ApiClient;
import com.app.test.api.TMDBApiService;
import com.app.test.models.Genre;
import com.app.test.models.GenreResponse;
import com.app.test.models.Movie;
import com.app.test.models.MovieResponse;
import com.app.test.utils.Logger;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Movies Fragment
 * Displays grid of movies from TMDB API with pagination
 */
public class MoviesFragment extends Fragment {

    private GridView moviesGrid;
    private LinearLayout loadingLayout;
    private LinearLayout errorLayout;
    private LinearLayout emptyLayout;
    private TextView errorText;
    private Button retryButton;

    private MovieAdapter movieAdapter;
    private List<Movie> movies;
    private List<Genre> genres;
    private int currentPage = 1;
    private boolean isLoading = false;
    private boolean hasMorePages = true;
    // The page or search request in flight, cancelled when a reload or search replaces it
    private Call<MovieResponse> currentCall;

    // Filter state
    private String selectedGenre = null;
    private Integer selectedYear = null;
    /**
     * Must match the string tested in hasFiltersApplied for the unfiltered view to be recognised.
     */
    private String selectedSortBy = "popularity.desc";
    private boolean includeAdult = false;

    // Real-time search
    private Handler searchHandler = new Handler();
    private Runnable searchRunnable;
    private static final long SEARCH_DELAY_MS = 1000; // 1 second delay
    
    private TMDBApiService apiService;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true); // Enable options menu
        apiService = ApiClient.getApiService();
        movies = new ArrayList<>();
        genres = new ArrayList<>();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                           @Nullable ViewGroup container,
                           @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_movies, container, false);

        initViews(view);
        setupGridView();
        loadGenres();
        loadMovies(true);

        return view;
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        // Clear any existing menu items first
        menu.clear();

        // Inflate menu immediately
        inflater.inflate(R.menu.movies_menu, menu);

        // Setup focus handling once the grid has processed its pending work
        moviesGrid.post(() -> {
            // The lookups inside find the toolbar's action views through the activity. Those views
            // exist only after the menu has been laid out, which is why this is posted. If a
            // lookup still returns null, that key listener is skipped without notice.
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

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Recalculate columns when screen configuration changes
        setGridViewColumns();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refresh movie adapter to update progress bars
        if (movieAdapter != null) {
            movieAdapter.notifyDataSetChanged();
            Logger.d("MoviesFragment", "Refreshing movie adapter to update progress bars");
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A pending search or reply would otherwise run after the screen is gone
        if (searchRunnable != null) searchHandler.removeCallbacks(searchRunnable);
        if (currentCall != null) currentCall.cancel();
        isLoading = false;
    }

    /**
     * Initialize views
     */
    private void initViews(View view) {
        moviesGrid = view.findViewById(R.id.movies_grid);
        loadingLayout = view.findViewById(R.id.loading_layout);
        errorLayout = view.findViewById(R.id.error_layout);
        emptyLayout = view.findViewById(R.id.empty_layout);
        errorText = view.findViewById(R.id.error_text);
        retryButton = view.findViewById(R.id.retry_button);

        retryButton.setOnClickListener(v -> resetAndReload());
    }

    /**
     * Setup grid view and adapter
     */
    private void setupGridView() {
        movieAdapter = new MovieAdapter(getContext(), movies);
        moviesGrid.setAdapter(movieAdapter);

        // Set initial number of columns based on screen width
        setGridViewColumns();

        // Important: GridView focus setup for D-pad navigation
        moviesGrid.setFocusable(true);
        // Not focusable in touch mode
        moviesGrid.setFocusableInTouchMode(false);

        // Key listener for D-pad center / Enter support
        moviesGrid.setOnKeyListener((v, keyCode, event) -> {
            // Only key-down is handled, so the matching key-up is not consumed. Enter is passed on
            // unconsumed when nothing is selected.
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) {
                    int selectedPosition = moviesGrid.getSelectedItemPosition();
                    if (selectedPosition != GridView.INVALID_POSITION) {
                        // Trigger item click
                        moviesGrid.performItemClick(
                            moviesGrid.getSelectedView(),
                            selectedPosition,
                            movieAdapter.getItemId(selectedPosition)
                        );
                        return true;
                    }
                }
            }
            return false;
        });

        // Add debugging for GridView touch mode and focus
        Logger.d("MoviesFragment", "GridView setup - focusable: " + moviesGrid.isFocusable() +
                 ", focusableInTouchMode: " + moviesGrid.isFocusableInTouchMode());

        // Add focus change listener for debugging
        moviesGrid.setOnFocusChangeListener((v, hasFocus) -> {
            Logger.d("MoviesFragment", "GridView focus changed: " + hasFocus);
            Logger.d("MoviesFragment", "  - Selected position: " + moviesGrid.getSelectedItemPosition());
            Logger.d("MoviesFragment", "  - First visible: " + moviesGrid.getFirstVisiblePosition());
            Logger.d("MoviesFragment", "  - Last visible: " + moviesGrid.getLastVisiblePosition());
            Logger.d("MoviesFragment", "  - Child count: " + moviesGrid.getChildCount());

            if (hasFocus) {
                // When GridView gets focus, ensure an item is selected and visible
                View selectedView = moviesGrid.getSelectedView();
                Logger.d("MoviesFragment", "  - Selected view: " + (selectedView != null ? "exists" : "null"));

                if (selectedView != null) {
                    Logger.d("MoviesFragment", "  - Selected view focusable: " + selectedView.isFocusable());
                }

                // If no item is selected, select the first visible item
                if (moviesGrid.getSelectedItemPosition() == GridView.INVALID_POSITION) {
                    int firstVisible = moviesGrid.getFirstVisiblePosition();
                    Logger.d("MoviesFragment", "  - No selection, setting to first visible: " + firstVisible);
                    // Gaining focus with no selection would leave the D-pad with nothing
                    // highlighted, so the first visible cell is chosen.
                    moviesGrid.setSelection(firstVisible);
                }
            }
        });

        // Setup pagination scroll listener
        moviesGrid.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                Logger.d("MoviesFragment", "Scroll state changed: " + scrollState);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Starts the next page once the last visible cell is within 5 of the end. For
                // example, with 20 items loaded, first visible 12 and 4 visible, 16 >= 15 triggers
                // a load. The totalItemCount > 0 check keeps an empty grid from paging, and
                // !isLoading drops the repeated onScroll calls that arrive while a page is in
                // flight.
                if (!isLoading && hasMorePages && (firstVisibleItem + visibleItemCount >= totalItemCount - 5) &&
                    totalItemCount > 0) {
                    loadMoreMovies();
                }
            }
        });

        // Setup item click listener
        moviesGrid.setOnItemClickListener((parent, view, position, id) -> {
            Logger.d("MoviesFragment", "Item clicked at position: " + position);
            // Navigate to movie details
            Movie movie = movies.get(position);
            Intent intent = new Intent(requireActivity(), MovieDetailsActivity.class);
            intent.putExtra("movie_id", movie.getId());
            intent.putExtra("movie_title", movie.getTitle());
            startActivity(intent);
        });
    }

    /**
     * Set GridView columns based on screen width for better D-pad navigation
     */
    private void setGridViewColumns() {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // Converting pixels to dp keeps the column count the same across screen densities.
        float screenWidthDp = displayMetrics.widthPixels / displayMetrics.density;

        // Get orientation
        int orientation = getResources().getConfiguration().orientation;

        // Determine column count: one column per 110dp of screen width
        int columns;
        // Both orientations use the same rule, one column per 110dp, clamped to 2..6. For example,
        // 1920px at density 2.0 gives 960dp and 8 columns, clamped to 6. A 720px screen at density
        // 2.0 gives 360dp and 3 columns.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // TV landscape mode: calculate based on actual screen width
            int dynamicColumns = (int) (screenWidthDp / 110);
            columns = Math.max(2, Math.min(6, dynamicColumns)); // Minimum 2 columns, maximum 6
        } else {
            // Portrait mode: calculate based on actual screen width
            int dynamicColumns = (int) (screenWidthDp / 110);
            columns = Math.max(2, Math.min(6, dynamicColumns)); // Minimum 2 columns, maximum 6
        }

        moviesGrid.setNumColumns(columns);
    }



    /**
     * Load movies from API
     */
    private void loadMovies(boolean isFirstLoad) {
        // isLoading guards against overlapping requests. It is set here and cleared in this
        // call's callbacks, so every path through them has to reset it; whoever cancels the call
        // clears it instead.
        if (isLoading) return;

        isLoading = true;
        showLoading(true);

        if (isFirstLoad) {
            currentPage = 1;
            hasMorePages = true;
        }

        Call<MovieResponse> call;
        // The default state uses the popular endpoint. Any change from the defaults switches to
        // the filtered endpoint, which carries genre, year, sort order and the adult flag.
        if (hasFiltersApplied()) {
            // Use filtered discovery endpoint
            call = apiService.getMovies(
                "YOUR_TMDB_API_KEY",
                currentPage,
                selectedGenre,
                selectedYear,
                selectedSortBy,
                includeAdult
            );
        } else {
            // Use popular movies endpoint for default view
            call = apiService.getPopularMovies("YOUR_TMDB_API_KEY", currentPage);
        }

        currentCall = call;
        call.enqueue(new Callback<MovieResponse>() {
            @Override
            public void onResponse(Call<MovieResponse> call, Response<MovieResponse> response) {
                // Loading state is cleared before the body is checked, so an unsuccessful response
                // still allows a retry or the next page.
                isLoading = false;
                showLoading(false);

                if (response.isSuccessful() && response.body() != null) {
                    MovieResponse movieResponse = response.body();
                    List<Movie> newMovies = movieResponse.getResults();

                    // On a first load the list is cleared before the new results go in. Item
                    // clicks index into movies by grid position, so movies has to hold the same
                    // items in the same order as the adapter.
                    if (isFirstLoad) {
                        movies.clear();
                        movieAdapter.updateMovies(newMovies);
                    } else {
                        movieAdapter.addMovies(newMovies);
                    }

                    movies.addAll(newMovies);
                    // For example, page 3 of 10 leaves paging on, and page 10 of 10 turns it off.
                    // With a total of 0 pages it is off after the first page.
                    hasMorePages = currentPage < movieResponse.getTotalPages();

                    if (movies.isEmpty()) {
                        showEmpty(true);
                    } else {
                        showContent(true);
                    }
                } else {
                    showError("Failed to load movies");
                }
            }

            @Override
            public void onFailure(Call<MovieResponse> call, Throwable t) {
                if (call.isCanceled()) return;
                isLoading = false;
                showLoading(false);
                showError("Network error: " + t.getMessage());
            }
        });
    }

    /**
     * Load more movies (pagination)
     */
    private void loadMoreMovies() {
        if (hasMorePages) {
            // The page number is advanced before the call because loadMovies(false) keeps
            // currentPage as it is and requests exactly that page.
            currentPage++;
            loadMovies(false);
        }
    }

    /**
     * Show loading state
     */
    private void showLoading(boolean show) {
        loadingLayout.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Show content
     */
    private void showContent(boolean show) {
        moviesGrid.setVisibility(show ? View.VISIBLE : View.GONE);
        errorLayout.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.GONE);
    }

    /**
     * Show error state
     */
    private void showError(String message) {
        errorText.setText(message);
        errorLayout.setVisibility(View.VISIBLE);
        moviesGrid.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.GONE);
    }

    /**
     * Show empty state
     */
    private void showEmpty(boolean show) {
        emptyLayout.setVisibility(show ? View.VISIBLE : View.GONE);
        moviesGrid.setVisibility(show ? View.GONE : View.VISIBLE);
        errorLayout.setVisibility(View.GONE);
    }

    /**
     * Load movie genres
     */
    private void loadGenres() {
        Call<GenreResponse> call = apiService.getMovieGenres("YOUR_TMDB_API_KEY");
        call.enqueue(new Callback<GenreResponse>() {
            @Override
            public void onResponse(Call<GenreResponse> call, Response<GenreResponse> response) {
                if (response.isSuccessful() && response.body() != null) {
                    genres.clear();
                    // Genre id 0 labelled "All Genres" is always at index 0. The list is cleared
                    // first, so a repeated load does not add it twice.
                    genres.add(new Genre(0, "All Genres")); // Add "All Genres" option
                    genres.addAll(response.body().getGenres());
                }
            }

            @Override
            public void onFailure(Call<GenreResponse> call, Throwable t) {
                // Failure is ignored; genres keep their current content
            }
        });
    }

    /**
     * Reset and reload movies
     */
    private void resetAndReload() {
        // Retry, filter changes and a cleared search all come through here, so each restarts at
        // page 1. A request still in flight is cancelled so that its reply does not land here.
        if (currentCall != null) currentCall.cancel();
        isLoading = false;
        currentPage = 1;
        hasMorePages = true;
        loadMovies(true);
    }

    /**
     * Show filter dialog
     */
    private void showFilterDialog() {
        FilterDialogFragment filterDialog = FilterDialogFragment.newInstance(
            genres, selectedGenre, selectedYear, selectedSortBy, includeAdult
        );

        filterDialog.setFilterListener((genre, year, sortBy, adult) -> {
            applyFilters(genre, year, sortBy, adult);
        });

        filterDialog.show(getParentFragmentManager(), "filter_dialog");
    }

    /**
     * Setup toolbar menu focus handling for D-pad navigation
     */
    private void setupToolbarFocusHandling(Menu menu) {
        // Setup focus handling for filter button
        if (menu.findItem(R.id.action_filter) != null) {
            // Null when the action view has not been created, for example when the item is shown
            // in the overflow menu.
            View filterView = requireActivity().findViewById(R.id.action_filter);
            if (filterView != null) {
                filterView.setOnKeyListener((v, keyCode, event) -> {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                            // Move focus to GridView
                            Logger.d("MoviesFragment", "DOWN key from filter, forcing GridView focus");
                            // The grid is not focusable in touch mode, so a plain requestFocus can
                            // fail while the device is in touch mode. requestFocusFromTouch leaves
                            // touch mode first, and then an item is selected so the D-pad has a
                            // starting point.
                            moviesGrid.requestFocusFromTouch();
                            moviesGrid.setSelection(moviesGrid.getFirstVisiblePosition());
                            return true;
                        }
                    }
                    return false;
                });
            }
        }

        // Setup focus handling for search view
        MenuItem searchItem = menu.findItem(R.id.action_search);
        // movies_menu is expected to contain action_search; the action view may still be null,
        // which is checked next.
        SearchView searchView = (SearchView) searchItem.getActionView();

        if (searchView != null) {

            searchView.setQueryHint("Search movies...");
            // Configure SearchView for TV
            searchView.setMaxWidth(Integer.MAX_VALUE);
            searchView.setFocusable(true);
            searchView.setIconifiedByDefault(true); // Start as icon

            // Enable focusableInTouchMode for D-pad navigation
            searchView.setFocusableInTouchMode(true);

            // Setup focus handling for the SearchView itself
            View searchViewItem = requireActivity().findViewById(R.id.action_search);
            if (searchViewItem != null) {
                searchViewItem.setOnKeyListener((v, keyCode, event) -> {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                            // Move focus to GridView
                            Logger.d("MoviesFragment", "DOWN key from search, forcing GridView focus");
                            moviesGrid.requestFocusFromTouch();
                            moviesGrid.setSelection(moviesGrid.getFirstVisiblePosition());
                            return true;
                        }
                    }
                    return false;
                });
            }

            // Setup expand/collapse listeners for SearchView
            searchItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
                @Override
                public boolean onMenuItemActionExpand(MenuItem item) {
                    // SearchView expanded - request focus now and again after layout
                    searchView.requestFocus();

                    // Also post a request to ensure it works after layout
                    searchView.post(() -> {
                        searchView.requestFocus();
                        // Find the EditText inside SearchView and focus it
                        View editText = searchView.findViewById(androidx.appcompat.R.id.search_src_text);
                        if (editText != null) {
                            editText.requestFocus();
                        }
                    });

                    return true; // Allow expansion
                }

                @Override
                public boolean onMenuItemActionCollapse(MenuItem item) {
                    // SearchView collapsed - return focus to GridView
                    Logger.d("MoviesFragment", "SearchView collapsed, forcing GridView focus");
                    moviesGrid.requestFocusFromTouch();
                    // Ensure first item is selected
                    if (movieAdapter != null && movieAdapter.getCount() > 0) {
                        // Selection is skipped when the adapter is empty, since there is no
                        // position to select.
                        moviesGrid.setSelection(moviesGrid.getFirstVisiblePosition());
                    }
                    return true; // Allow collapse
                }
            });

            // Setup query listener with real-time search
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    // Perform immediate search on submit
                    if (!query.trim().isEmpty()) {
                        // Cancel any pending search
                        if (searchRunnable != null) {
                            // The pending delayed search is cancelled so a submitted query is not
                            // sent a second time when the timer fires.
                            searchHandler.removeCallbacks(searchRunnable);
                        }
                        performSearch(query.trim());
                        // Focus leaves the query field after an immediate search.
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

                    // An empty or blank query, including one left after the text is cleared,
                    // reloads the normal paged list from page 1 instead of searching.
                    if (newText.trim().isEmpty()) {
                        // Clear search - reload original movies
                        resetAndReload();
                        return true;
                    }

                    // Capture the query string in a final variable for lambda
                    final String finalQuery = newText.trim();

                    // Set new search with delay
                    searchRunnable = () -> {
                        if (!finalQuery.isEmpty()) {
                            performSearch(finalQuery);
                        }
                    };

                    searchHandler.postDelayed(searchRunnable, SEARCH_DELAY_MS);
                    return true;
                }
            });
        }
    }

    /**
     * Check if any filters are applied
     */
    private boolean hasFiltersApplied() {
        // This compares against the same defaults as the field initializers. If the default sort
        // string changes there, it must change here too, or the default view will go to the
        // filtered endpoint.
        return selectedGenre != null ||
               selectedYear != null ||
               !selectedSortBy.equals("popularity.desc") ||
               includeAdult;
    }

    /**
     * Apply filters and reload movies
     */
    private void applyFilters(String genre, Integer year, String sortBy, boolean adult) {
        // All four filter values are replaced together, so a null genre or year from the dialog
        // clears that filter.
        selectedGenre = genre;
        selectedYear = year;
        selectedSortBy = sortBy;
        includeAdult = adult;
        
        resetAndReload();
    }
    
    /**
     * Perform search with query
     */
    private void performSearch(String query) {
        // Clear current movies and reset pagination
        movies.clear();
        currentPage = 1;
        hasMorePages = true;
        movieAdapter.updateMovies(movies);
        // A page or search still in flight would add its reply to these results
        if (currentCall != null) currentCall.cancel();
        isLoading = true;

        // Show loading
        showLoading(true);

        // Perform search API call
        currentCall = apiService.searchMovies(
                "YOUR_TMDB_API_KEY",
                query,
                currentPage,
                includeAdult);
        currentCall.enqueue(new Callback<MovieResponse>() {
            @Override
            public void onResponse(Call<MovieResponse> call, Response<MovieResponse> response) {
                isLoading = false;
                showLoading(false);
                
                if (response.isSuccessful() && response.body() != null) {
                    MovieResponse movieResponse = response.body();
                    List<Movie> searchResults = movieResponse.getResults();

                    // A null or empty result list is shown as the empty state rather than as an
                    // error.
                    if (searchResults != null && !searchResults.isEmpty()) {
                        movies.addAll(searchResults);
                        movieAdapter.updateMovies(searchResults);
                        // Only page 1 of a search is shown, so paging stays off until the
                        // search is cleared.
                        showContent(true);

                        // Update pagination info
                        hasMorePages = false;

                        // Show search results count
                        Toast.makeText(requireContext(),
                            "Found " + response.body().getTotalResults() + " movies",
                            Toast.LENGTH_SHORT).show();
                    } else {
                        // No results found
                        showEmpty(true);
                        Toast.makeText(requireContext(), "No movies found", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    showError("Search failed");
                }
            }
            
            @Override
            public void onFailure(Call<MovieResponse> call, Throwable t) {
                if (call.isCanceled()) return;
                isLoading = false;
                showLoading(false);
                showError("Error: " + t.getMessage());
            }
        });
    }


}
