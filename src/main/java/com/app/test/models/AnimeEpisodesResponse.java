/*
 * Maps an episode-list reply: a status code plus a data object holding the reported total and the
 * list of AnimeEpisode entries.
 */
package com.app.test.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AnimeEpisodesResponse {
    @SerializedName("status")
    private int status;
    
    @SerializedName("data")
    private EpisodesData data;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public EpisodesData getData() {
        return data;
    }

    public void setData(EpisodesData data) {
        this.data = data;
    }

    public static class EpisodesData {
        /**
         * totalEpisodes comes from its own key and is not counted from episodes; nothing here
         * keeps the two equal.
         */
        @SerializedName("totalEpisodes")
        private int totalEpisodes;
        
        @SerializedName("episodes")
        private List<AnimeEpisode> episodes;

        public int getTotalEpisodes() {
            return totalEpisodes;
        }

        public void setTotalEpisodes(int totalEpisodes) {
            this.totalEpisodes = totalEpisodes;
        }

        public List<AnimeEpisode> getEpisodes() {
            return episodes;
        }

        public void setEpisodes(List<AnimeEpisode> episodes) {
            this.episodes = episodes;
        }
    }

    /**
     * Success means status is exactly 200; an absent status leaves the int at 0, which counts as
     * failure.
     */
    public boolean isSuccess() {
        return status == 200;
    }
}
