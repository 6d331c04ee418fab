package com.app.test.models;

import com.google.gson.annotations.SerializedName;

/** One country's rating of a show (an element of TvContentRatingsResponse's results). */
public class TvContentRating {
    @SerializedName("iso_3166_1")
    private String iso31661;
    private String rating;

    public String getIso31661() {
        return iso31661;
    }

    public String getRating() {
        return rating;
    }
}
