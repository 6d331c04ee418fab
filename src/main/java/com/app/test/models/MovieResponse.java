package com.app.test.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/** One page of a TMDB movie list (popular, discover, search, similar). */
public class MovieResponse {
    private List<Movie> results;
    @SerializedName("total_pages")
    private int totalPages;
    @SerializedName("total_results")
    private int totalResults;

    public List<Movie> getResults() {
        return results;
    }

    public int getTotalPages() {
        return totalPages;
    }

    public int getTotalResults() {
        return totalResults;
    }
}
