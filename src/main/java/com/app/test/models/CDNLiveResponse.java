/*
 * Maps a channel list reply whose keys are snake_case. totalChannels is read from its own key and
 * is not kept equal to the size of channels.
 */
package com.app.test.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CDNLiveResponse {
    @SerializedName("total_channels")
    private int totalChannels;

    @SerializedName("channels")
    private List<CDNLiveChannel> channels;

    public int getTotalChannels() {
        return totalChannels;
    }

    public void setTotalChannels(int totalChannels) {
        this.totalChannels = totalChannels;
    }

    public List<CDNLiveChannel> getChannels() {
        return channels;
    }

    public void setChannels(List<CDNLiveChannel> channels) {
        this.channels = channels;
    }
}
