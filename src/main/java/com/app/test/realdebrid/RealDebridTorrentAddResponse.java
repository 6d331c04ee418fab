package com.app.test.realdebrid;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model of torrents/addMagnet. id keys the later info and selectFiles calls.
 */
public class RealDebridTorrentAddResponse {
    @SerializedName("id")
    private String id;

    public String getId() { return id; }
}
