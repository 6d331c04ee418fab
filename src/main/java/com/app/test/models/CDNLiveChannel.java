package com.app.test.models;

import com.google.gson.annotations.SerializedName;

/** One entry of CDN Live's channel list; url is the channel's player page. */
public class CDNLiveChannel {
    @SerializedName("name")
    private String name;

    @SerializedName("image")
    private String image;

    @SerializedName("url")
    private String url;

    @SerializedName("status")
    private String status;

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }

    public String getUrl() {
        return url;
    }

    public String getStatus() {
        return status;
    }
}
