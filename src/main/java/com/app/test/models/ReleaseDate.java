/*
 * Pairs a country code with its list of ReleaseDateInfo entries, read by Gson from the iso_3166_1
 * and release_dates keys. ReleaseDatesResponse scans these lists for the first non-empty
 * certification of the requested country.
 */
package com.app.test.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Modelo para información de fechas de lanzamiento por país
 */
public class ReleaseDate {
    @SerializedName("iso_3166_1")
    private String iso31661;
    
    @SerializedName("release_dates")
    private List<ReleaseDateInfo> releaseDates;
    
    public String getIso31661() {
        return iso31661;
    }
    
    public void setIso31661(String iso31661) {
        this.iso31661 = iso31661;
    }
    
    public List<ReleaseDateInfo> getReleaseDates() {
        return releaseDates;
    }
    
    public void setReleaseDates(List<ReleaseDateInfo> releaseDates) {
        this.releaseDates = releaseDates;
    }
}
