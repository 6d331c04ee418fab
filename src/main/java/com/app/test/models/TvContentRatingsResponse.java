package com.app.test.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Respuesta de la API para certificaciones de TV
 */
public class TvContentRatingsResponse {
    @SerializedName("results")
    private List<TvContentRating> results;
    
    public List<TvContentRating> getResults() {
        return results;
    }
    
    public void setResults(List<TvContentRating> results) {
        this.results = results;
    }
    
    /**
     * Obtiene la certificación para un país específico
     * @param iso31661 Código ISO del país (US, GB, DE, etc)
     * @return Certificación del país o null si no existe
     */
    public String getCertification(String iso31661) {
        if (results == null) return null;
        
        for (TvContentRating rating : results) {
            if (iso31661.equals(rating.getIso31661())) {
                return rating.getRating();
            }
        }
        return null;
    }
    
    /**
     * Obtiene la certificación USA
     * @return Certificación de USA o null
     */
    public String getUSCertification() {
        return getCertification("US");
    }
    
    /**
     * Obtiene la certificación UK
     * @return Certificación de UK o null
     */
    public String getUKCertification() {
        return getCertification("GB");
    }
    
    /**
     * Obtiene la certificación Alemania
     * @return Certificación de Alemania o null
     */
    public String getDECertification() {
        return getCertification("DE");
    }
}
