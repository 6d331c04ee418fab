package com.app.test.models;

/**
 * Modelo de datos para un canal de TV en vivo
 */
public class LiveTvChannel {
    /**
     * The getters for name, provider, country and category never return null and substitute fixed
     * text instead. Callers cannot tell a missing value from one that literally equals the
     * default.
     */
    private String channelName;     // Nombre del canal
    private String logoUrl;         // URL del logo/imagen
    private String streamUrl;       // URL del stream
    private String provider;        // Proveedor (por ejemplo: "tvnow")
    private String country;         // País del canal
    /**
     * Boxed so a channel without an id stays null. toLiveTvChannel always sets it.
     */
    private Integer pkId;           // ID del canal (para TVNow)
    private String linksUrl;        // URL para obtener los enlaces reales
    private String category;        // Categoría/grupo del canal
    
    /**
     * Constructor vacío
     */
    public LiveTvChannel() {
    }
    
    /**
     * Constructor completo
     * @param channelName Nombre del canal
     * @param logoUrl URL del logo del canal
     * @param streamUrl URL del stream
     * @param provider Proveedor del contenido
     */
    public LiveTvChannel(String channelName, String logoUrl, String streamUrl, String provider) {
        this.channelName = channelName;
        this.logoUrl = logoUrl;
        this.streamUrl = streamUrl;
        this.provider = provider;
    }
    
    public String getChannelName() {
        return channelName != null ? channelName : "Unknown Channel";
    }
    
    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }
    
    public String getLogoUrl() {
        return logoUrl;
    }
    
    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }
    
    public String getStreamUrl() {
        return streamUrl;
    }
    
    public void setStreamUrl(String streamUrl) {
        this.streamUrl = streamUrl;
    }
    
    public String getProvider() {
        return provider != null ? provider : "Unknown";
    }
    
    public void setProvider(String provider) {
        this.provider = provider;
    }
    
    public String getCountry() {
        return country != null ? country : "Unknown";
    }
    
    public void setCountry(String country) {
        this.country = country;
    }
    
    public Integer getPkId() {
        return pkId;
    }
    
    public void setPkId(Integer pkId) {
        this.pkId = pkId;
    }
    
    public String getLinksUrl() {
        return linksUrl;
    }
    
    public void setLinksUrl(String linksUrl) {
        this.linksUrl = linksUrl;
    }
    
    public String getCategory() {
        return category != null ? category : "General";
    }
    
    public void setCategory(String category) {
        this.category = category;
    }
    
    /**
     * Obtiene el nombre mostrado (combina channel_name y country)
     * @return Nombre formateado para mostrar
     */
    public String getDisplayName() {
        // "Unknown" marks a missing country, so a country literally named "Unknown" also shows
        // only the name. "News" with "Spain" gives "News (Spain)".
        String name = getChannelName();
        String country = getCountry();
        if (country != null && !country.equals("Unknown")) {
            return name + " (" + country + ")";
        }
        return name;
    }

    /**
     * This is a grouping key. Digits and symbols fall under "#", and a null name arrives as
     * "Unknown Channel" and so groups under "U".
     */
    public String getFirstLetter() {
        String name = getChannelName();
        if (name == null || name.isEmpty()) return "#";
        char first = name.toUpperCase().charAt(0);
        return Character.isLetter(first) ? String.valueOf(first) : "#";
    }
}
