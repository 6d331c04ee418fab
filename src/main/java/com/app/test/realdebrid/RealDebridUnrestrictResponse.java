package com.app.test.realdebrid;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model of unrestrict/link. download is the direct URL the player opens.
 */
public class RealDebridUnrestrictResponse {
    @SerializedName("download")
    private String download;

    public String getDownload() { return download; }
}
