/*
 * Fetches videos from a JSON API by category or by search text and shows them in a paged grid.
 * onCreateView starts a category fetch, and its reply loads page 1 of the first category.
 * Scrolling near the end loads the next page of whichever is active: the search query if set,
 * otherwise the category. The filter dialog switches category through onFiltersApplied. The
 * toolbar search runs at once on submit, or 1 second after the last keystroke. OkHttp callbacks
 * post back to the UI thread, where loadGeneration discards replies from superseded loads and
 * isLoading and hasMorePages gate paging.
 */
package com.app.test.ui.adult;

import android.content.Intent;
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
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;

import com.app.test.AdultDetailsActivity;
import com.app.test.R;
import com.app.test.adapters.AdultAdapter;
import com.app.test.models.AdultCategoryResponse;
import com.app.test.models.AdultSearchResponse;
import com.app.test.models.AdultVideo;
import com.google.gson.Gson;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class AdultFragment extends Fragment implements AdultFilterDialogFragment.FilterListener {
    private static final String BASE_URL = "https://api.media-host.example/api/";
    private static final String CATEGORIES_URL = "https://api.media-host.example/api/cats";
    /**
     * This is both the requested page size and the end-of-data test. A reply of exactly 30 raw
     * videos means another page may exist.
     */
    private static final int PER_PAGE = 30;
    private static final long SEARCH_DELAY_MS = 1000; // 1 second delay for search

    private AdultAdapter adultAdapter;
    private OkHttpClient httpClient;
    private Gson gson;

    private GridView adultGrid;
    private LinearLayout loadingLayout;
    private LinearLayout errorLayout;
    private LinearLayout emptyLayout;
    private TextView errorText;
    private Button retryButton;

    /**
     * Given to the adapter at setup and again through updateVideos. The item click handler indexes
     * it by grid position, so its order must match what the grid shows.
     */
    private List<AdultVideo> allVideos = new ArrayList<>();
    /**
     * Filled by loadCategories. While it is empty, showFilterDialog refuses to open.
     */
    private List<String> categories = new ArrayList<>();
    /**
     * Stays null until categories arrive. The retry button uses it to choose between reloading
     * categories and reloading videos.
     */
    private String currentCategory = null;
    /**
     * The last page whose reply held videos. Load-more asks for currentPage + 1.
     */
    private int currentPage = 1;
    private boolean isLoading = false;
    private boolean hasMorePages = true;
    // Raised by each load; a reply whose load is no longer the latest is dropped.
    private int loadGeneration = 0;

    private Handler searchHandler = new Handler(Looper.getMainLooper());
    private Runnable searchRunnable;
    /**
     * Empty means paging follows currentCategory. Otherwise the scroll listener pages this search
     * text.
     */
    private String currentSearchQuery = "";

    /**
     * Filter out videos with invalid titles or less than 70% alphanumeric characters
     */
    private List<AdultVideo> filterValidTitles(List<AdultVideo> videos) {
        // Keeps the input order and drops null or rejected titles. The result can be shorter than
        // the reply, for example 30 fetched and 26 kept, while callers still judge hasMorePages by
        // the unfiltered size.
        List<AdultVideo> validVideos = new ArrayList<>();
        for (AdultVideo video : videos) {
            String title = video.getTitle();
            if (title != null && isValidTitle(title)) {
                validVideos.add(video);
            }
        }
        return validVideos;
    }

    private void hideAllLayouts() {
        // Callers such as showLoading, showError and showEmpty hide everything first, then make
        // their single layout visible.
        adultGrid.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.GONE);
        errorLayout.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.GONE);
    }

    private void initViews(View view) {
        adultGrid = view.findViewById(R.id.adult_grid);
        loadingLayout = view.findViewById(R.id.loading_layout);
        errorLayout = view.findViewById(R.id.error_layout);
        emptyLayout = view.findViewById(R.id.empty_layout);
        errorText = view.findViewById(R.id.error_text);
        retryButton = view.findViewById(R.id.retry_button);

        // A null currentCategory means the category list never loaded, so retrying videos would
        // have nothing to ask for.
        retryButton.setOnClickListener(v -> {
            if (currentCategory != null) {
                loadVideos(currentCategory, 1, false);
            } else {
                loadCategories();
            }
        });
    }

    /**
     * Check if title has at least 70% alphanumeric characters (excluding whitespaces and symbols)
     */
    private boolean isValidTitle(String title) {
        if (title == null || title.trim().isEmpty()) {
            return false;
        }

        // Remove whitespaces and special characters to get meaningful content
        String cleanedTitle = title.replaceAll("[\\s\\p{Punct}]", "");

        // A title made only of spaces and punctuation ends here. This also keeps the length
        // divisor below from being zero.
        if (cleanedTitle.isEmpty()) {
            return false;
        }

        // Count alphanumeric characters (letters and numbers)
        int alphanumericCount = 0;
        for (char c : cleanedTitle.toCharArray()) {
            if ((c >= 'A' && c <= 'Z') ||
                    (c >= 'a' && c <= 'z') ||
                    (c >= '0' && c <= '9')) {
                alphanumericCount++;
            }
        }

        // Calculate percentage of alphanumeric characters
        double alphanumericPercentage = (double) alphanumericCount / cleanedTitle.length();

        // Return true if alphanumeric percentage is >= 70%
        return alphanumericPercentage >= 0.70;
    }

    private void loadCategories() {
        Request request = new Request.Builder()
                .url(CATEGORIES_URL)
                .build();

        // enqueue runs the callback on an OkHttp worker thread, so every view change goes through
        // runOnUiThread. That step is skipped when getActivity returns null because the fragment
        // is detached.
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (getActivity() != null) {
                    getActivity().runOnUiThread(() -> {
                        showError("Failed to load categories: " + e.getMessage());
                    });
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful() && response.body() != null) {
                    // string() reads the whole body and closes it, so only the unsuccessful branch
                    // calls close itself.
                    String jsonData = response.body().string();
                    AdultCategoryResponse categoryResponse;
                    try {
                        categoryResponse = gson.fromJson(jsonData, AdultCategoryResponse.class);
                    } catch (Exception e) {
                        // Malformed JSON is reported like a failed request.
                        onFailure(call, new IOException(e.getMessage(), e));
                        return;
                    }
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(() -> {
                            // The categories list is changed only on the UI thread, the same
                            // thread that reads it in showFilterDialog.
                            if (categoryResponse != null && categoryResponse.getCategories() != null) {
                                categories.clear();
                                categories.addAll(categoryResponse.getCategories());

                                // Load first category
                                if (!categories.isEmpty()) {
                                    // The first category becomes current and its page 1 loads. An
                                    // empty list leaves the layouts as they are.
                                    currentCategory = categories.get(0);
                                    loadVideos(currentCategory, 1, false);
                                }
                            } else {
                                showError("Invalid categories response");
                            }
                        });
                    }
                } else {
                    // An unsuccessful reply's body is never read, so it is closed here to release
                    // the connection.
                    response.close();
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(() -> {
                            showError("Failed to load categories");
                        });
                    }
                }
            }
        });
    }

    private void loadVideos(String category, int page, boolean isLoadMore) {
        // Only one load-more at a time; a first page replaces whatever is in flight
        if (isLoading && isLoadMore) return;

        // The latest load's callback clears this flag on the UI thread. A call dropped by the
        // guard above is not queued; the next scroll event asks again.
        isLoading = true;
        // Each callback captures its own generation. Any later loadVideos or performSearch raises
        // the counter, so older replies return early and leave isLoading for the newest load to
        // clear.
        int generation = ++loadGeneration;

        if (!isLoadMore) {
            // The list now shows the category, so scrolling pages the category again.
            currentSearchQuery = "";
            // A first page replaces the grid with the loading layout. A load-more keeps the grid
            // visible and only shows the loading layout as well.
            showLoading();
        } else {
            // Show loading for load more
            loadingLayout.setVisibility(View.VISIBLE);
        }

        // Properly encode the category for URL
        try {
            // URLEncoder uses form encoding, so "Big Cats" is sent as "big+cats". A null category
            // throws here and reaches the catch below.
            String query = URLEncoder.encode(category.toLowerCase(), "UTF-8");
            // hasMorePages compares the returned count with PER_PAGE.
            String url = BASE_URL + "?query=" + query +
                    "&per_page=" + PER_PAGE + "&page=" + page +
                    "&thumbsize=big&gay=1&lq=1&format=json";

            Request request = new Request.Builder()
                    .url(url)
                    .build();

            httpClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(() -> {
                            // A superseded failure returns before touching isLoading or the
                            // layouts.
                            if (generation != loadGeneration) return;
                            isLoading = false;
                            loadingLayout.setVisibility(View.GONE);
                            // Load-more failures stay silent and keep the current items. isLoading
                            // is cleared, so a later scroll asks for the same page again.
                            if (!isLoadMore) {
                                showError("Failed to load videos: " + e.getMessage());
                            }
                        });
                    }
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (response.isSuccessful() && response.body() != null) {
                        // The body is read on the worker thread. Parsing and list changes happen
                        // on the UI thread, where allVideos and the adapter are used.
                        String jsonData = response.body().string();
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(() -> {
                                if (generation != loadGeneration) return;
                                try {
                                    // API returns an array; the first element holds the videos
                                    AdultSearchResponse[] responses = gson.fromJson(jsonData, AdultSearchResponse[].class);

                                    if (responses != null && responses.length > 0) {
                                        AdultSearchResponse searchResponse = responses[0];
                                        List<AdultVideo> videos = searchResponse.getVideos();

                                        if (videos != null && !videos.isEmpty()) {
                                            // Filter videos here
                                            List<AdultVideo> filteredVideos = filterValidTitles(videos);

                                            // Load-more appends to the shared list and notifies
                                            // the adapter. A first page clears the list and
                                            // refills it through updateVideos.
                                            if (isLoadMore) {
                                                allVideos.addAll(filteredVideos);
                                                adultAdapter.notifyDataSetChanged();
                                            } else {
                                                allVideos.clear();
                                                allVideos.addAll(filteredVideos);
                                                adultAdapter.updateVideos(allVideos);
                                            }

                                            // currentPage advances only when a page held videos,
                                            // so an empty, failed or unparsable page does not skip
                                            // ahead.
                                            currentPage = page;
                                            // The raw count is used, not the filtered one. If 30
                                            // come back and 4 are rejected, paging continues. If
                                            // every title is rejected, the grid is shown with no
                                            // items.
                                            hasMorePages = videos.size() == PER_PAGE;

                                            hideAllLayouts();
                                            adultGrid.setVisibility(View.VISIBLE);
                                        } else {
                                            // An empty load-more changes no layout and only stops
                                            // further paging.
                                            if (!isLoadMore) {
                                                showEmpty();
                                            }
                                            hasMorePages = false;
                                        }
                                    } else {
                                        if (!isLoadMore) {
                                            showEmpty();
                                        }
                                        hasMorePages = false;
                                    }
                                } catch (Exception e) {
                                    // Parse errors on load-more are silent and leave hasMorePages
                                    // unchanged.
                                    if (!isLoadMore) {
                                        showError("Failed to parse response: " + e.getMessage());
                                    }
                                }

                                // Reached after every non-stale outcome of a successful HTTP
                                // reply, including a parse exception, so the next load can start.
                                isLoading = false;
                                loadingLayout.setVisibility(View.GONE);
                            });
                        }
                    } else {
                        response.close();
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(() -> {
                                if (generation != loadGeneration) return;
                                isLoading = false;
                                loadingLayout.setVisibility(View.GONE);
                                if (!isLoadMore) {
                                    showError("Failed to load videos");
                                }
                            });
                        }
                    }
                }
            });

        } catch (Exception e) {
            // No callback will run after a synchronous failure, so the flag and the loading layout
            // are reset here.
            isLoading = false;
            loadingLayout.setVisibility(View.GONE);
            if (!isLoadMore) {
                showError("Failed to encode category: " + e.getMessage());
            }
        }
    }

    /**
     * Unlike loadVideos, this has no guard. It always raises the generation, so a search
     * supersedes any category or page load in flight.
     */
    private void performSearch(String query) {
        currentSearchQuery = query;
        currentPage = 1;
        hasMorePages = true;
        isLoading = true;
        int generation = ++loadGeneration;
        showLoading();

        try {
            // Encode the search query
            String encodedQuery = URLEncoder.encode(query, "UTF-8");
            String url = BASE_URL + "?query=" + encodedQuery +
                    "&per_page=" + PER_PAGE + "&page=1&thumbsize=big&gay=1&lq=1&format=json";

            Request request = new Request.Builder()
                    .url(url)
                    .build();

            httpClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(() -> {
                            if (generation != loadGeneration) return;
                            isLoading = false;
                            loadingLayout.setVisibility(View.GONE);
                            showError("Search failed: " + e.getMessage());
                        });
                    }
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (response.isSuccessful() && response.body() != null) {
                        String jsonData = response.body().string();
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(() -> {
                                if (generation != loadGeneration) return;
                                try {
                                    // API returns an array; the first element holds the videos
                                    AdultSearchResponse[] responses = gson.fromJson(jsonData, AdultSearchResponse[].class);

                                    if (responses != null && responses.length > 0) {
                                        AdultSearchResponse searchResponse = responses[0];
                                        List<AdultVideo> videos = searchResponse.getVideos();

                                        if (videos != null && !videos.isEmpty()) {
                                            // Filter videos here
                                            List<AdultVideo> filteredVideos = filterValidTitles(videos);

                                            // Search results always replace the list, since a
                                            // search always fetches page 1.
                                            allVideos.clear();
                                            allVideos.addAll(filteredVideos);
                                            adultAdapter.updateVideos(allVideos);

                                            // currentPage stays 1, so scrolling then calls
                                            // loadVideos with currentSearchQuery for page 2.
                                            hasMorePages = videos.size() == PER_PAGE;

                                            // The toast counts kept items. For example, 30
                                            // returned with 2 rejected shows "Found 28 videos". If
                                            // all are rejected, the empty layout appears while
                                            // hasMorePages can still be true.
                                            if (!filteredVideos.isEmpty()) {
                                                // Show results
                                                hideAllLayouts();
                                                adultGrid.setVisibility(View.VISIBLE);

                                                int count = filteredVideos.size();
                                                String message = count == 1 ? "Found 1 video" : "Found " + count + " videos";
                                                Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
                                            } else {
                                                showEmpty();
                                                Toast.makeText(getContext(), "No valid videos found", Toast.LENGTH_SHORT).show();
                                            }
                                        } else {
                                            showEmpty();
                                            Toast.makeText(getContext(), "No videos found", Toast.LENGTH_SHORT).show();
                                        }
                                    } else {
                                        showEmpty();
                                        Toast.makeText(getContext(), "No videos found", Toast.LENGTH_SHORT).show();
                                    }
                                } catch (Exception e) {
                                    // Errors are always shown here, because a search always
                                    // replaces what the grid displays.
                                    showError("Failed to parse search results: " + e.getMessage());
                                }

                                isLoading = false;
                                loadingLayout.setVisibility(View.GONE);
                            });
                        }
                    } else {
                        response.close();
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(() -> {
                                if (generation != loadGeneration) return;
                                isLoading = false;
                                loadingLayout.setVisibility(View.GONE);
                                showError("Search failed");
                            });
                        }
                    }
                }
            });

        } catch (Exception e) {
            isLoading = false;
            loadingLayout.setVisibility(View.GONE);
            showError("Search error: " + e.getMessage());
        }
    }

    private void setGridViewColumns() {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // The width is in dp. For example, 1080 px at density 3 gives 360 dp, and 360 / 110
        // truncates to 3 columns. 1920 px at density 2 gives 960 dp, which yields 8 and is clamped
        // to 6.
        float screenWidthDp = displayMetrics.widthPixels / displayMetrics.density;

        int numColumns;
        final int ITEM_WIDTH_DP = 110; // Lebar target untuk setiap item grid

        // Hitung berdasarkan lebar layar yang sebenarnya
        numColumns = (int) (screenWidthDp / ITEM_WIDTH_DP);

        // Clamp to between 2 and 6 columns
        numColumns = Math.max(2, Math.min(6, numColumns));

        adultGrid.setNumColumns(numColumns);
    }

    private void setupGridView() {

        // The adapter receives the same list that the click handler and the load callbacks change.
        adultAdapter = new AdultAdapter(getContext(), allVideos);
        adultGrid.setAdapter(adultAdapter);
        setGridViewColumns();

        // Ensure the grid is focusable for D-pad
        adultGrid.setFocusable(true);
        adultGrid.setFocusableInTouchMode(false); // Important for D-pad navigation

        // Handle D-pad navigation properly
        adultGrid.setOnKeyListener((v, keyCode, event) -> {
            // Only key-down is handled. Key-up events fall through to the grid.
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) {
                    int selectedPosition = adultGrid.getSelectedItemPosition();
                    if (selectedPosition != GridView.INVALID_POSITION) {
                        // Going through performItemClick sends D-pad Center and Enter to the same
                        // item click listener that touch uses.
                        adultGrid.performItemClick(
                                adultGrid.getSelectedView(),
                                selectedPosition,
                                adultGrid.getItemIdAtPosition(selectedPosition)
                        );
                        return true;
                    }
                }
            }
            // Returning false lets the grid's own handling move the selection for arrow keys.
            return false;
        });

        // Add scroll listener for pagination
        adultGrid.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {}

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Loads ahead when within 5 items of the end. With 30 items, first visible 20 and
                // 6 visible, 26 >= 25 triggers page currentPage + 1. onScroll fires often, so the
                // isLoading and hasMorePages checks keep it to one request. Search results page
                // their query, a category its category.
                if (!isLoading && hasMorePages &&
                        firstVisibleItem + visibleItemCount >= totalItemCount - 5) {
                    // Before categories load, currentCategory is null. loadVideos then fails
                    // inside its own try and, as a load-more, stays silent.
                    loadVideos(currentSearchQuery.isEmpty() ? currentCategory : currentSearchQuery, currentPage + 1, true);
                }
            }
        });

        adultGrid.setOnItemClickListener((parent, itemView, position, id) -> {
            Intent intent = new Intent(requireActivity(), AdultDetailsActivity.class);
            // The position indexes allVideos directly. The id and title are passed as extras named
            // video_id and video_title.
            intent.putExtra("video_id", allVideos.get(position).getId());
            intent.putExtra("video_title", allVideos.get(position).getTitle());
            startActivity(intent);
        });

    }

    private void setupToolbarFocusHandling(Menu menu) {
        // Handle filter menu item D-pad navigation
        if (menu.findItem(R.id.action_filter) != null) {
            // The filter item's view is looked up on the activity, because the menu item does not
            // hand out its view. It is null if the toolbar has not laid it out.
            View filterView = requireActivity().findViewById(R.id.action_filter);
            if (filterView != null) {
                // D-pad down from the filter icon moves focus to the grid and selects its first
                // visible item.
                filterView.setOnKeyListener((v, keyCode, event) -> {
                    if (event.getAction() == KeyEvent.ACTION_DOWN &&
                            keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                        adultGrid.requestFocusFromTouch();
                        adultGrid.setSelection(adultGrid.getFirstVisiblePosition());
                        return true;
                    }
                    return false;
                });
            }
        }

        MenuItem searchItem = menu.findItem(R.id.action_search);
        if (searchItem != null) {
            SearchView searchView = (SearchView) searchItem.getActionView();
            if (searchView != null) {
                searchView.setQueryHint("Search videos...");
                // Integer.MAX_VALUE removes the width cap, so the expanded search field can take
                // the whole toolbar.
                searchView.setMaxWidth(Integer.MAX_VALUE);
                searchView.setFocusable(true);
                searchView.setIconifiedByDefault(true); // Collapse initially
                searchView.setFocusableInTouchMode(true);

                // Handle D-pad navigation from the search icon itself
                View searchActionView = requireActivity().findViewById(R.id.action_search);
                if (searchActionView != null) {
                    searchActionView.setOnKeyListener((v, keyCode, event) -> {
                        if (event.getAction() == KeyEvent.ACTION_DOWN &&
                                keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                            adultGrid.requestFocusFromTouch();
                            adultGrid.setSelection(adultGrid.getFirstVisiblePosition());
                            return true;
                        }
                        return false;
                    });
                }
                // Move focus between the search input and the grid on expand/collapse
                searchItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
                    @Override
                    public boolean onMenuItemActionExpand(MenuItem item) {
                        // Focus on search input when expanded
                        searchView.requestFocus();
                        // Focus is requested again on the next main-loop pass, then on the inner
                        // text field found by its AppCompat id.
                        searchView.post(() -> {
                            searchView.requestFocus();
                            View searchInput = searchView.findViewById(androidx.appcompat.R.id.search_src_text);
                            if (searchInput != null) {
                                searchInput.requestFocus();
                            }
                        });
                        return true;
                    }

                    @Override
                    public boolean onMenuItemActionCollapse(MenuItem item) {
                        // Return focus to grid when search is collapsed
                        adultGrid.requestFocusFromTouch();
                        // Setting a selection is skipped when the grid has no items.
                        if (adultAdapter != null && adultAdapter.getCount() > 0) {
                            adultGrid.setSelection(adultGrid.getFirstVisiblePosition());
                        }
                        return true;
                    }
                });
                searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                    @Override
                    public boolean onQueryTextSubmit(String query) {
                        // Cancelling the pending debounce stops a submitted query from running a
                        // second time once the delay expires.
                        if (searchRunnable != null) {
                            searchHandler.removeCallbacks(searchRunnable);
                        }

                        // Immediate search on submit
                        performSearch(query);

                        return true;
                    }

                    @Override
                    public boolean onQueryTextChange(String newText) {
                        // Cancel previous search
                        if (searchRunnable != null) {
                            searchHandler.removeCallbacks(searchRunnable);
                        }

                        // Clearing the text returns to page 1 of the current category. loadVideos
                        // also resets currentSearchQuery for first pages.
                        if (newText.isEmpty()) {
                            // Clear search if user clears the text
                            currentSearchQuery = "";
                            currentPage = 1;
                            hasMorePages = true;

                            // Load current category
                            if (currentCategory != null) {
                                loadVideos(currentCategory, 1, false);
                            }
                            return true;
                        }

                        // Delay search to avoid too many requests
                        searchRunnable = () -> performSearch(newText);
                        searchHandler.postDelayed(searchRunnable, SEARCH_DELAY_MS);
                        return true;
                    }
                });
            }
        }
    }

    private void showEmpty() {
        hideAllLayouts();
        emptyLayout.setVisibility(View.VISIBLE);
    }

    private void showError(String error) {
        hideAllLayouts();
        errorText.setText(error);
        errorLayout.setVisibility(View.VISIBLE);
    }

    private void showFilterDialog() {
        // The list is empty until loadCategories succeeds, and the dialog needs it to fill its
        // spinner.
        if (categories.isEmpty()) {
            Toast.makeText(getContext(), "Loading categories...", Toast.LENGTH_SHORT).show();
            return;
        }

        // newInstance copies the categories into the dialog's arguments. The listener is attached
        // separately because it is not stored there.
        AdultFilterDialogFragment dialog = AdultFilterDialogFragment.newInstance(categories, currentCategory);
        dialog.setFilterListener(this);
        dialog.show(getParentFragmentManager(), "AdultFilterDialog");
    }

    private void showLoading() {
        hideAllLayouts();
        loadingLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This is required for onCreateOptionsMenu to be called at all.
        setHasOptionsMenu(true);
        // One client and one parser serve every request this fragment makes.
        httpClient = new OkHttpClient();
        gson = new Gson();
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        inflater.inflate(R.menu.adult_menu, menu);

        // Wait for menu to be created, then setup focus handling
        adultGrid.post(() -> setupToolbarFocusHandling(menu));

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_adult, container, false);

        initViews(view);
        setupGridView();

        // This starts the chain: the categories reply picks the first category and loads its page
        // 1.
        loadCategories();

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A search still waiting out its delay would otherwise run after the views are gone.
        if (searchRunnable != null) {
            searchHandler.removeCallbacks(searchRunnable);
        }
    }

    @Override
    public void onFiltersApplied(String category) {
        // The list is emptied at once, so the grid clears before the reply arrives. loadVideos
        // then resets currentSearchQuery, so later paging follows the new category.
        currentCategory = category;
        currentPage = 1;
        hasMorePages = true;

        // Clear existing data
        allVideos.clear();
        adultAdapter.notifyDataSetChanged();

        loadVideos(category, 1, false);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Only the filter item is handled here. The search item works through its SearchView
        // action view.
        if (item.getItemId() == R.id.action_filter) {
            showFilterDialog();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
