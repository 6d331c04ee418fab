/*
 * Gson model for a single video entry in a search reply, holding text metadata, counts and
 * thumbnail images. getPosterUrl picks the one image to show from the default thumbnail only, and
 * the thumbs list is kept but never consulted for that. Thumbnail is the nested type used for both
 * the default image and the list entries.
 */
package com.app.test.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AdultVideo {
    @SerializedName("id")
    private String id;

    @SerializedName("title")
    private String title;

    @SerializedName("keywords")
    private String keywords;

    /**
     * views and lengthSec are ints that become 0 when absent from the JSON, while rate, added and
     * lengthMin stay as the strings the server sent and are not parsed here.
     */
    @SerializedName("views")
    private int views;

    @SerializedName("rate")
    private String rate;

    @SerializedName("url")
    private String url;

    @SerializedName("added")
    private String added;

    /**
     * Length arrives twice, lengthSec as a number and lengthMin as text; neither is derived from
     * the other here, so they can disagree if the source sends values that disagree.
     */
    @SerializedName("length_sec")
    private int lengthSec;

    @SerializedName("length_min")
    private String lengthMin;

    @SerializedName("embed")
    private String embed;

    @SerializedName("default_thumb")
    private Thumbnail defaultThumb;

    @SerializedName("thumbs")
    private List<Thumbnail> thumbs;

    public AdultVideo() {
    }

    /**
     * Arguments follow the field declaration order exactly, ending with defaultThumb and then the
     * thumbs list.
     */
    public AdultVideo(String id, String title, String keywords, int views,
                      String rate, String url, String added, int lengthSec,
                      String lengthMin, String embed, Thumbnail defaultThumb,
                      List<Thumbnail> thumbs) {
        this.id = id;
        this.title = title;
        this.keywords = keywords;
        this.views = views;
        this.rate = rate;
        this.url = url;
        this.added = added;
        this.lengthSec = lengthSec;
        this.lengthMin = lengthMin;
        this.embed = embed;
        this.defaultThumb = defaultThumb;
        this.thumbs = thumbs;
    }

    // Getters
    public String getId() { return id; }
    public String getTitle() { return title; }
    public String getKeywords() { return keywords; }
    public int getViews() { return views; }
    public String getRate() { return rate; }
    public String getUrl() { return url; }
    public String getAdded() { return added; }
    public int getLengthSec() { return lengthSec; }
    public String getLengthMin() { return lengthMin; }
    public String getEmbed() { return embed; }
    public Thumbnail getDefaultThumb() { return defaultThumb; }
    public List<Thumbnail> getThumbs() { return thumbs; }

    /**
     * Get default thumbnail URL or null
     */
    public String getPosterUrl() {
        // Returns null when there is no default thumbnail or it has no src; it does not fall back
        // to the first entry of thumbs.
        if (defaultThumb != null && defaultThumb.getSrc() != null) {
            return defaultThumb.getSrc();
        }
        return null;
    }

    // Setters
    public void setId(String id) { this.id = id; }
    public void setTitle(String title) { this.title = title; }
    public void setKeywords(String keywords) { this.keywords = keywords; }
    public void setViews(int views) { this.views = views; }
    public void setRate(String rate) { this.rate = rate; }
    public void setUrl(String url) { this.url = url; }
    public void setAdded(String added) { this.added = added; }
    public void setLengthSec(int lengthSec) { this.lengthSec = lengthSec; }
    public void setLengthMin(String lengthMin) { this.lengthMin = lengthMin; }
    public void setEmbed(String embed) { this.embed = embed; }
    public void setDefaultThumb(Thumbnail defaultThumb) { this.defaultThumb = defaultThumb; }
    public void setThumbs(List<Thumbnail> thumbs) { this.thumbs = thumbs; }

    /**
     * Thumbnail information
     */
    public static class Thumbnail {
        /**
         * size is kept as text beside the numeric width and height. A width or height of 0 means
         * the JSON either left it out or sent 0.
         */
        @SerializedName("size")
        private String size;

        @SerializedName("width")
        private int width;

        @SerializedName("height")
        private int height;

        @SerializedName("src")
        private String src;

        public Thumbnail() {
        }

        public Thumbnail(String size, int width, int height, String src) {
            this.size = size;
            this.width = width;
            this.height = height;
            this.src = src;
        }

        // Getters
        public String getSize() { return size; }
        public int getWidth() { return width; }
        public int getHeight() { return height; }
        public String getSrc() { return src; }

        // Setters
        public void setSize(String size) { this.size = size; }
        public void setWidth(int width) { this.width = width; }
        public void setHeight(int height) { this.height = height; }
        public void setSrc(String src) { this.src = src; }
    }
}
