/*
 * Holds one movie as Gson reads it from a TMDB list reply, with JSON names mapped to fields by
 * @SerializedName, and has setters so other code can fill or change it. imageUrl joins the image
 * server, a size and a path. getFullPosterPath uses it at "w500", and MovieDetails and TvShow call
 * it with their own paths and sizes.
 */
package com.app.test.models;

import com.google.gson.annotations.SerializedName;

/** A movie of a TMDB list; also what the watchlist stores. */
public class Movie {
    /** TMDB's image server; a size such as "w500" and the image's path follow. */
    static final String IMAGE_BASE_URL = "https://image.tmdb.org/t/p/";

    /**
     * Gson leaves primitive fields at their defaults when the reply lacks them, so a missing id
     * reads as 0, a missing vote_average as 0.0 and a missing adult as false.
     */
    private int id;
    private String title;
    private String overview;
    /**
     * Holds only the path part of the image, not a full URL; getFullPosterPath joins it with the
     * server and a size.
     */
    @SerializedName("poster_path")
    private String posterPath;
    @SerializedName("backdrop_path")
    private String backdropPath;
    @SerializedName("release_date")
    private String releaseDate;
    @SerializedName("vote_average")
    private double voteAverage;
    @SerializedName("vote_count")
    private int voteCount;
    private boolean adult;
    private double popularity;

    /** The full URL of an image path at a size, or null when there is no path. */
    static String imageUrl(String size, String path) {
        return path == null || path.isEmpty() ? null : IMAGE_BASE_URL + size + path;
    }

    public String getFullPosterPath() {
        return imageUrl("w500", posterPath);
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getOverview() {
        return overview;
    }

    public String getPosterPath() {
        return posterPath;
    }

    public String getBackdropPath() {
        return backdropPath;
    }

    public String getReleaseDate() {
        return releaseDate;
    }

    public double getVoteAverage() {
        return voteAverage;
    }

    public int getVoteCount() {
        return voteCount;
    }

    public boolean isAdult() {
        return adult;
    }

    public double getPopularity() {
        return popularity;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setOverview(String overview) {
        this.overview = overview;
    }

    public void setPosterPath(String posterPath) {
        this.posterPath = posterPath;
    }

    public void setBackdropPath(String backdropPath) {
        this.backdropPath = backdropPath;
    }

    public void setReleaseDate(String releaseDate) {
        this.releaseDate = releaseDate;
    }

    public void setVoteAverage(double voteAverage) {
        this.voteAverage = voteAverage;
    }

    public void setVoteCount(int voteCount) {
        this.voteCount = voteCount;
    }

    public void setAdult(boolean adult) {
        this.adult = adult;
    }

    public void setPopularity(double popularity) {
        this.popularity = popularity;
    }
}
