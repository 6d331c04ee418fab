/*
 * Gson model for one anime entry shown in a catalog, with names, poster, episode counts and
 * ranking. The helper getters give catalog code a display title that is never null and a poster
 * URL. The nested Episodes type reduces the sub and dub counts to a single total.
 */
package com.app.test.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Anime {
    @SerializedName("id")
    private String id;
    @SerializedName("name")
    private String name; // Displayed as title
    @SerializedName("jname")
    private String jname; // Japanese name
    @SerializedName("poster")
    private String poster; // Image URL
    @SerializedName("duration")
    private String duration;
    @SerializedName("type")
    private String type;
    @SerializedName("rating")
    private String rating;
    /**
     * otherInfo stays null, not empty, when the JSON has no such array.
     */
    @SerializedName("otherInfo")
    private List<String> otherInfo;
    @SerializedName("episodes")
    private Episodes episodes;
    @SerializedName("description")
    private String description;
    /**
     * rank is a plain int, so an entry without a rank reads as 0.
     */
    @SerializedName("rank")
    private int rank;

    public Anime() {
        // Default constructor for Gson
    }

    // Getters
    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getJname() {
        return jname;
    }

    public String getPoster() {
        return poster;
    }

    public String getDuration() {
        return duration;
    }

    public String getType() {
        return type;
    }

    public String getRating() {
        return rating;
    }

    public List<String> getOtherInfo() {
        return otherInfo;
    }

    public Episodes getEpisodes() {
        return episodes;
    }

    public String getDescription() {
        return description;
    }

    public int getRank() {
        return rank;
    }

    // Helper: Get poster URL for catalog display
    public String getPosterUrl() {
        // Returns the same value as getPoster with no fallback, so the result can be null.
        return poster;
    }

    // Helper: Get anime title for catalog
    public String getDisplayTitle() {
        // Falls back to the fixed text only when name is null; an empty name is returned as it is.
        return name != null ? name : "Unknown Anime";
    }

    // Setters
    public void setName(String name) {
        this.name = name;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setJname(String jname) {
        this.jname = jname;
    }

    public void setPoster(String poster) {
        this.poster = poster;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public void setEpisodes(Episodes episodes) {
        this.episodes = episodes;
    }

    public void setOtherInfo(List<String> otherInfo) {
        this.otherInfo = otherInfo;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    // Inner class for Episodes
    public static class Episodes {
        /**
         * The boxed Integer type lets a missing count be told apart from 0 until getTotalEpisodes
         * folds null into 0.
         */
        @SerializedName("sub")
        private Integer sub;

        @SerializedName("dub")
        private Integer dub;

        // Getters
        public Integer getSub() {
            return sub;
        }

        public Integer getDub() {
            return dub;
        }

        // Helper: Get total episodes
        public int getTotalEpisodes() {
            // Takes the larger count, not the sum: sub 12 and dub 10 give 12, sub null and dub 5
            // give 5, and both null give 0.
            int subVal = sub != null ? sub : 0;
            int dubVal = dub != null ? dub : 0;
            return Math.max(subVal, dubVal);
        }

        // Setters
        public void setSub(Integer sub) {
            this.sub = sub;
        }

        public void setDub(Integer dub) {
            this.dub = dub;
        }
    }
}
