package com.app.test.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** TMDB's details of one movie (movie/{id}): a list item's fields and runtime, genres, IMDb id. */
public class MovieDetails extends Movie {
    /** Minutes; 0 when unknown. */
    private int runtime;
    private List<Genre> genres;
    @SerializedName("imdb_id")
    private String imdbId;

    public String getFullBackdropPath() {
        return imageUrl("w1280", getBackdropPath());
    }

    /** The year of the release date, or "N/A" without one. */
    public String getReleaseYear() {
        String date = getReleaseDate();
        return date != null && date.length() >= 4 ? date.substring(0, 4) : "N/A";
    }

    /** For example "2h 5m" or "45m"; empty when the runtime is unknown. */
    public String getFormattedRuntime() {
        if (runtime <= 0) return "";
        return runtime >= 60 ? (runtime / 60) + "h " + (runtime % 60) + "m" : runtime + "m";
    }

    public String getFormattedRating() {
        return String.format(Locale.getDefault(), "%.1f/10", getVoteAverage());
    }

    /** The genre names joined by ", "; empty when there are none. */
    public String getGenresString() {
        List<String> names = new ArrayList<>();
        if (genres != null) {
            for (Genre genre : genres) {
                names.add(genre.getName());
            }
        }
        return String.join(", ", names);
    }

    public String getImdbId() {
        return imdbId;
    }
}
