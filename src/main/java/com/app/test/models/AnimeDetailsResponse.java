/*
 * Wraps an AnimeDetails under data with a numeric status; Gson fills both, and status stays 0 if
 * that key is absent.
 */
package com.app.test.models;

import com.google.gson.annotations.SerializedName;

public class AnimeDetailsResponse {
    @SerializedName("status")
    private int status;
    
    @SerializedName("data")
    private AnimeDetails data;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public AnimeDetails getData() {
        return data;
    }

    public void setData(AnimeDetails data) {
        this.data = data;
    }
}
