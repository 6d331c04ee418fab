/*
 * Holds one set of external identifiers read from JSON by Gson, which matches each field to the
 * key in its SerializedName annotation and writes the field directly rather than through the
 * setters. The getters and setters only read and replace fields, with no checks or conversion. Any
 * key absent from the JSON leaves its field null.
 */
package com.app.test.models;

import com.google.gson.annotations.SerializedName;

public class ExternalIds {
    /**
     * Each annotation value must match the JSON key exactly. Renaming the Java field is harmless,
     * but changing the annotation value stops that field from being filled.
     */
    @SerializedName("imdb_id")
    private String imdbId;
    @SerializedName("facebook_id")
    private String facebookId;
    @SerializedName("instagram_id")
    private String instagramId;
    @SerializedName("twitter_id")
    private String twitterId;
    @SerializedName("freebase_mid")
    private String freebaseMid;
    @SerializedName("freebase_id")
    private String freebaseId;
    /**
     * The two numeric ids are boxed Integer, so a missing or null key gives null instead of 0. A
     * caller unboxing them into int must check for null first.
     */
    @SerializedName("tvrage_id")
    private Integer tvrageId;
    @SerializedName("tvdb_id")
    private Integer tvdbId;
    
    public String getFacebookId() {
        return facebookId;
    }
    
    public String getFreebaseId() {
        return freebaseId;
    }
    
    public String getFreebaseMid() {
        return freebaseMid;
    }
    
    public String getImdbId() {
        return imdbId;
    }
    
    public String getInstagramId() {
        return instagramId;
    }
    
    public Integer getTvdbId() {
        return tvdbId;
    }
    
    public Integer getTvrageId() {
        return tvrageId;
    }
    
    public String getTwitterId() {
        return twitterId;
    }
    
    public void setFacebookId(String facebookId) {
        this.facebookId = facebookId;
    }
    
    public void setFreebaseId(String freebaseId) {
        this.freebaseId = freebaseId;
    }
    
    public void setFreebaseMid(String freebaseMid) {
        this.freebaseMid = freebaseMid;
    }
    
    public void setImdbId(String imdbId) {
        this.imdbId = imdbId;
    }
    
    public void setInstagramId(String instagramId) {
        this.instagramId = instagramId;
    }
    
    public void setTvdbId(Integer tvdbId) {
        this.tvdbId = tvdbId;
    }
    
    public void setTvrageId(Integer tvrageId) {
        this.tvrageId = tvrageId;
    }
    
    public void setTwitterId(String twitterId) {
        this.twitterId = twitterId;
    }
}
