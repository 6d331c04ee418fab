/*
 * Gson fills results with the page's shows and the two totals from total_pages and total_results;
 * when a field is missing, results stays null and the totals stay 0.
 */
package com.app.test.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/** One page of a TMDB TV list (popular, discover, search). */
public class TvShowResponse {
    private List<TvShow> results;
    @SerializedName("total_pages")
    private int totalPages;
    @SerializedName("total_results")
    private int totalResults;

    public List<TvShow> getResults() {
        return results;
    }

    public int getTotalPages() {
        return totalPages;
    }

    public int getTotalResults() {
        return totalResults;
    }
}
