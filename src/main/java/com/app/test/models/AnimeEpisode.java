/*
 * One entry of an episode list, filled by Gson from the JSON keys in its annotations.
 */
package com.app.test.models;

import com.google.gson.annotations.SerializedName;

public class AnimeEpisode {
    @SerializedName("title")
    private String title;
    
    @SerializedName("episodeId")
    private String episodeId;
    
    /**
     * Primitive fields fall back to defaults when their key is absent: number becomes 0 and
     * isFiller false, so a missing number looks the same as episode 0.
     */
    @SerializedName("number")
    private int number;
    
    @SerializedName("isFiller")
    private boolean isFiller;

    public String getTitle() {
        return title;
    }

    public String getEpisodeId() {
        return episodeId;
    }

    public int getNumber() {
        return number;
    }

    public boolean isFiller() {
        return isFiller;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setEpisodeId(String episodeId) {
        this.episodeId = episodeId;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public void setFiller(boolean filler) {
        isFiller = filler;
    }
}
