/*
 * Maps one channel entry from JSON and converts it into a LiveTvChannel through toLiveTvChannel.
 */
package com.app.test.models;

import com.google.gson.annotations.SerializedName;

/**
 * Model for DDL channel response
 */
public class DDLChannelResponse {
    @SerializedName("title")
    private String title;
    
    /**
     * links is a single string, not a list; toLiveTvChannel copies it into both the stream and
     * links fields.
     */
    @SerializedName("links")
    private String links;
    
    @SerializedName("logo")
    private String logo;
    
    @SerializedName("provider")
    private String provider;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLinks() {
        return links;
    }

    public void setLinks(String links) {
        this.links = links;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getProvider() {
        return provider;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    /**
     * Convert DDLChannelResponse to LiveTvChannel
     */
    public LiveTvChannel toLiveTvChannel() {
        // Builds a new channel on each call. The same links value goes to setStreamUrl and
        // setLinksUrl, title and logo pass through even when null, and a null provider becomes the
        // string ddl, so setProvider never receives null.
        LiveTvChannel channel = new LiveTvChannel();
        channel.setChannelName(title);
        channel.setLogoUrl(logo);
        channel.setStreamUrl(links);
        channel.setLinksUrl(links);
        channel.setProvider(provider != null ? provider : "ddl");
        return channel;
    }
}
