/*
 * Holds one channel entry as Gson reads it from JSON, and toLiveTvChannel turns it into the app's
 * LiveTvChannel. The numeric fields are primitive int, so a missing key reads as 0. The conversion
 * copies the name, image, country, category and id, and sets the provider to tvnow. It leaves the
 * stream URL null.
 */
package com.app.test.models;

import com.google.gson.annotations.SerializedName;

/**
 * Modelo de respuesta de un canal de TVNow
 */
public class TVNowChannelResponse {
    
    @SerializedName("cat_id")
    private int catId;
    
    @SerializedName("cat_name")
    private String catName;
    
    @SerializedName("channel_name")
    private String channelName;
    
    @SerializedName("country")
    private String country;
    
    @SerializedName("img")
    private String img;
    
    @SerializedName("link_to_play")
    private int linkToPlay;
    
    @SerializedName("pk_id")
    private int pkId;
    
    // Getters y Setters
    public int getCatId() {
        return catId;
    }
    
    public void setCatId(int catId) {
        this.catId = catId;
    }
    
    public String getCatName() {
        return catName;
    }
    
    public void setCatName(String catName) {
        this.catName = catName;
    }
    
    public String getChannelName() {
        return channelName;
    }
    
    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }
    
    public String getCountry() {
        return country;
    }
    
    public void setCountry(String country) {
        this.country = country;
    }
    
    public String getImg() {
        return img;
    }
    
    public void setImg(String img) {
        this.img = img;
    }
    
    public int getLinkToPlay() {
        return linkToPlay;
    }
    
    public void setLinkToPlay(int linkToPlay) {
        this.linkToPlay = linkToPlay;
    }
    
    public int getPkId() {
        return pkId;
    }
    
    public void setPkId(int pkId) {
        this.pkId = pkId;
    }
    
    /**
     * Convierte TVNowChannelResponse a LiveTvChannel
     * @return Objeto LiveTvChannel equivalente
     */
    public LiveTvChannel toLiveTvChannel() {
        LiveTvChannel liveTvChannel = new LiveTvChannel();
        // LiveTvChannel's getters replace a null name, country or category with Unknown Channel,
        // Unknown and General, so nulls copied here show as those defaults.
        liveTvChannel.setChannelName(this.channelName);
        liveTvChannel.setLogoUrl(this.img);
        liveTvChannel.setProvider("tvnow");
        liveTvChannel.setCountry(this.country);
        liveTvChannel.setCategory(this.catName);
        // pkId is autoboxed into LiveTvChannel's Integer field, so a converted channel never has a
        // null id, even when the key was absent and the value is 0.
        liveTvChannel.setPkId(this.pkId);
        // Construir el linksUrl para obtener los enlaces
        liveTvChannel.setLinksUrl("tvnow.to/api/pk/" + this.pkId);
        return liveTvChannel;
    }
}
