/*
 * A short entry for an anime as it appears in the popular, recommended and related lists, filled
 * by Gson from the keys below; getDisplayTitle and Episodes.getTotalEpisodes are the only members
 * that compute anything.
 */
package com.app.test.models;

import com.google.gson.annotations.SerializedName;

public class AnimeRecommendation {
    @SerializedName("id")
    private String id;
    
    @SerializedName("name")
    private String name;
    
    /**
     * jname is kept exactly as sent; getDisplayTitle does not fall back to it.
     */
    @SerializedName("jname")
    private String jname;
    
    @SerializedName("poster")
    private String poster;
    
    @SerializedName("duration")
    private String duration;
    
    @SerializedName("type")
    private String type;
    
    @SerializedName("rating")
    private String rating;
    
    /**
     * Uses its own nested Episodes type rather than AnimeDetails.AnimeEpisodes, although both read
     * sub and dub the same way, so a change to the count rule must be made in both.
     */
    @SerializedName("episodes")
    private Episodes episodes;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getJname() {
        return jname;
    }

    public String getPoster() {
        return poster;
    }

    public String getDuration() {
        return duration;
    }

    public String getType() {
        return type;
    }

    public String getRating() {
        return rating;
    }

    public Episodes getEpisodes() {
        return episodes;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setJname(String jname) {
        this.jname = jname;
    }

    public void setPoster(String poster) {
        this.poster = poster;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }

    public void setEpisodes(Episodes episodes) {
        this.episodes = episodes;
    }

    /**
     * Falls back to a fixed label only when name is null; an empty name is returned as it is.
     */
    public String getDisplayTitle() {
        return name != null ? name : "Unknown Anime";
    }

    /**
     * Boxed counts keep an absent key null instead of 0.
     */
    public static class Episodes {
        @SerializedName("sub")
        private Integer sub;
        
        @SerializedName("dub")
        private Integer dub;

        public Integer getSub() {
            return sub;
        }

        public Integer getDub() {
            return dub;
        }

        public void setSub(Integer sub) {
            this.sub = sub;
        }

        public void setDub(Integer dub) {
            this.dub = dub;
        }

        /**
         * Returns the larger count with null read as 0: sub 8 and dub 3 gives 8, sub null and dub
         * 5 gives 5.
         */
        public int getTotalEpisodes() {
            int subCount = sub != null ? sub : 0;
            int dubCount = dub != null ? dub : 0;
            return Math.max(subCount, dubCount);
        }
    }
}
