/*
 * Maps the JSON answer for a channel's links as nested levels. The response holds links, each link
 * holds url items, and each item pairs a playable address with the User-Agent value to send with
 * it. Gson fills all three levels, and any absent list stays null.
 */
package com.app.test.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Modelo de respuesta de enlaces de TVNow
 */
public class TVNowLinkResponse {
    
    @SerializedName("links")
    private List<TVNowLink> links;
    
    public List<TVNowLink> getLinks() {
        return links;
    }
    
    public void setLinks(List<TVNowLink> links) {
        this.links = links;
    }
    
    /**
     * Modelo de enlace
     */
    public static class TVNowLink {
        @SerializedName("url")
        private List<TVNowUrlItem> url;
        
        public List<TVNowUrlItem> getUrl() {
            return url;
        }
        
        public void setUrl(List<TVNowUrlItem> url) {
            this.url = url;
        }
    }
    
    /**
     * Modelo de item de URL
     */
    public static class TVNowUrlItem {
        /**
         * The keys Link and User-Agent are capitalised, and one contains a hyphen, so they reach
         * these fields only through the annotations.
         */
        @SerializedName("Link")
        private String link;
        
        @SerializedName("User-Agent")
        private String userAgent;
        
        public String getLink() {
            return link;
        }
        
        public void setLink(String link) {
            this.link = link;
        }
        
        public String getUserAgent() {
            return userAgent;
        }
        
        public void setUserAgent(String userAgent) {
            this.userAgent = userAgent;
        }
    }
}
