/*
 * Maps the home reply: a status code plus a data object holding four lists of Anime entries and a
 * list of genre names. Gson fills each field from the key in its annotation. Each list may be null
 * on its own, so code that shows one section must check that list and not rely on the others.
 * isSuccess looks only at the status, not at whether data or any list is present.
 */
package com.app.test.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AnimeHomeResponse {
    @SerializedName("status")
    private int status;
    
    @SerializedName("data")
    private AnimeHomeData data;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public AnimeHomeData getData() {
        return data;
    }

    public void setData(AnimeHomeData data) {
        this.data = data;
    }

    /**
     * The four Anime lists share one element type, so one row display can serve every section.
     */
    public static class AnimeHomeData {
        @SerializedName("spotlightAnimes")
        private List<Anime> spotlightAnimes;
        
        @SerializedName("trendingAnimes")
        private List<Anime> trendingAnimes;
        
        @SerializedName("mostPopularAnimes")
        private List<Anime> mostPopularAnimes;
        
        @SerializedName("latestEpisodeAnimes")
        private List<Anime> latestEpisodeAnimes;
        
        /**
         * Genre names as plain strings, with no ids attached.
         */
        @SerializedName("genres")
        private List<String> genres;

        public List<Anime> getSpotlightAnimes() {
            return spotlightAnimes;
        }

        public List<Anime> getTrendingAnimes() {
            return trendingAnimes;
        }

        public List<Anime> getMostPopularAnimes() {
            return mostPopularAnimes;
        }

        public List<Anime> getLatestEpisodeAnimes() {
            return latestEpisodeAnimes;
        }

        public List<String> getGenres() {
            return genres;
        }

        public void setSpotlightAnimes(List<Anime> spotlightAnimes) {
            this.spotlightAnimes = spotlightAnimes;
        }

        public void setTrendingAnimes(List<Anime> trendingAnimes) {
            this.trendingAnimes = trendingAnimes;
        }

        public void setMostPopularAnimes(List<Anime> mostPopularAnimes) {
            this.mostPopularAnimes = mostPopularAnimes;
        }

        public void setLatestEpisodeAnimes(List<Anime> latestEpisodeAnimes) {
            this.latestEpisodeAnimes = latestEpisodeAnimes;
        }

        public void setGenres(List<String> genres) {
            this.genres = genres;
        }
    }

    /**
     * Checks only status == 200; a 200 reply with null data still passes, so callers must still
     * check getData().
     */
    public boolean isSuccess() {
        return status == 200;
    }
}
