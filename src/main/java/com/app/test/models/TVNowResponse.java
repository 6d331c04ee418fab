package com.app.test.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Modelo de respuesta completa de la API de TVNow
 */
public class TVNowResponse {
    
    /**
     * Stays null, not empty, when the key is absent. Each entry converts through toLiveTvChannel.
     */
    @SerializedName("channels")
    private List<TVNowChannelResponse> channels;
    
    public List<TVNowChannelResponse> getChannels() {
        return channels;
    }
    
    public void setChannels(List<TVNowChannelResponse> channels) {
        this.channels = channels;
    }
}
