/*
 * A season entry from the detail reply, filled by Gson; it keeps both title and name, and
 * getDisplayTitle chooses between them.
 */
package com.app.test.models;

import com.google.gson.annotations.SerializedName;

public class AnimeSeason {
    @SerializedName("id")
    private String id;
    
    @SerializedName("title")
    private String title;
    
    @SerializedName("name")
    private String name;
    
    @SerializedName("poster")
    private String poster;
    
    /**
     * Boxed, so an absent key reads as null; unboxing it in a condition throws
     * NullPointerException, so compare it with Boolean.TRUE.
     */
    @SerializedName("isCurrent")
    private Boolean isCurrent;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getName() {
        return name;
    }

    public String getPoster() {
        return poster;
    }

    public Boolean getIsCurrent() {
        return isCurrent;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPoster(String poster) {
        this.poster = poster;
    }

    public void setIsCurrent(Boolean isCurrent) {
        this.isCurrent = isCurrent;
    }

    /**
     * Prefers title, then name, then a fixed label: if title is null and name is set, name is
     * returned.
     */
    public String getDisplayTitle() {
        return title != null ? title : (name != null ? name : "Unknown Season");
    }
}
