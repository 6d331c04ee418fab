package com.app.test.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Respuesta de la API para fechas de lanzamiento (contiene certificaciones)
 */
public class ReleaseDatesResponse {
    @SerializedName("results")
    private List<ReleaseDate> results;
    
    public List<ReleaseDate> getResults() {
        return results;
    }
    
    public void setResults(List<ReleaseDate> results) {
        this.results = results;
    }
    
    /**
     * Obtiene la certificación para un país específico
     * @param iso31661 Código ISO del país (US, GB, DE, etc)
     * @return Certificación del país o null si no existe
     */
    public String getCertification(String iso31661) {
        if (results == null) return null;
        
        for (ReleaseDate releaseDate : results) {
            if (iso31661.equals(releaseDate.getIso31661())) {
                List<ReleaseDateInfo> dates = releaseDate.getReleaseDates();
                if (dates != null && !dates.isEmpty()) {
                    // Obtener la primera certificación no vacía de ese país
                    for (ReleaseDateInfo info : dates) {
                        if (info.getCertification() != null && !info.getCertification().isEmpty()) {
                            return info.getCertification();
                        }
                    }
                }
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
