package com.app.test.models;

import java.io.File;
import java.net.URLDecoder;

/**
 * Modelo de datos para un juego de retro consola
 * Contiene informacion sobre nombre, portada, URL de descarga y plataforma
 */
public class Game {
    private String name;        // Nombre comercial del juego
    private String coverUrl;    // URL de la imagen de portada
    private String downloadUrl; // URL directa de descarga
    private String fileName;    // Nombre de archivo con extension
    private String platform;    // Plataforma (NES, SNES, etc.)
    private String folderUrl;   // URL de la carpeta del juego
    private String fileSize;    // Tamano del archivo
    private String region;      // Region del juego (USA, Europe, Japan, World)
    private boolean isDownloaded;
    private String localPath;
    
    /**
     * Constructor vacio
     */
    public Game() {
    }
    
    /**
     * Constructor a partir de la carpeta del juego; la portada es poster.png dentro de ella
     */
    public Game(String name, String folderUrl, String platform) {
        this.name = name;
        this.folderUrl = folderUrl;
        this.platform = platform;
        // folderUrl is concatenated as is, so it must end with a separator: "roms/Mario/" gives
        // "roms/Mario/poster.png".
        this.coverUrl = folderUrl + "poster.png";
        this.isDownloaded = false;
    }
    
    /**
     * Constructor para crear juego desde listado de ROMs
     * @param fileName Nombre del archivo
     * @param downloadUrl URL completa de descarga
     * @param fileSize Tamano del archivo
     * @param platform Plataforma del juego
     */
    public Game(String fileName, String downloadUrl, String fileSize, String platform) {
        this.fileName = fileName;
        this.downloadUrl = downloadUrl;
        this.fileSize = fileSize;
        this.platform = platform;
        
        // Extraer nombre limpio (sin extension y sin info de region)
        this.name = cleanupName(fileName);
        
        // Extraer region del nombre del archivo
        this.region = extractRegion(fileName);
        
        this.isDownloaded = false;
    }
    
    /**
     * Limpia el nombre del archivo para mostrarlo al usuario
     */
    private String cleanupName(String fileName) {
        if (fileName == null) return "";
        
        // Remover extension
        int dotIndex = fileName.lastIndexOf('.');
        // The test is > 0, not >= 0, so a name starting with a dot keeps it. Only the last
        // extension is dropped, so "A.B.zip" gives "A.B".
        String name = dotIndex > 0 ? fileName.substring(0, dotIndex) : fileName;
        
        // Remover texto entre parentesis (USA), (Europe), etc.
        name = name.replaceAll("\\s*\\([^)]*\\)\\s*", " ").trim();
        
        // Remover texto entre corchetes [!], etc.
        name = name.replaceAll("\\s*\\[[^]]*\\]\\s*", " ").trim();
        
        // Remover espacios multiples
        name = name.replaceAll("\\s+", " ").trim();
        
        return name;
    }
    
    /**
     * Extrae la region del nombre del archivo
     */
    private String extractRegion(String fileName) {
        // Matching is case-sensitive, needs the parentheses, and the first hit wins. "(USA)
        // (Japan)" gives USA, while "(USA, Europe)" matches nothing and gives Unknown.
        if (fileName == null) return "Unknown";
        
        if (fileName.contains("(USA)")) return "USA";
        if (fileName.contains("(Europe)") || fileName.contains("(EUR)")) return "Europe";
        if (fileName.contains("(Japan)") || fileName.contains("(JPN)")) return "Japan";
        if (fileName.contains("(World)")) return "World";
        
        return "Unknown";
    }
    
    /**
     * Factory method para crear juego desde JSON con todos los campos
     */
    public static Game fromJson(String name, String downloadUrl, String coverUrl, String platform) {
        Game game = new Game();
        game.name = name;
        game.downloadUrl = downloadUrl;
        game.coverUrl = coverUrl;
        game.platform = platform;
        game.isDownloaded = false;
        
        // Extraer filename de la URL
        try {
            // Decoding first turns "%20" and similar escapes into real characters, so the stored
            // fileName matches the name checkLocalFile looks for on disk. For example
            // "Zelda%20(Europe).sfc" gives "Zelda (Europe).sfc" and region Europe.
            String decodedUrl = URLDecoder.decode(downloadUrl, "UTF-8");
            int lastSlash = decodedUrl.lastIndexOf('/');
            if (lastSlash >= 0) {
                game.fileName = decodedUrl.substring(lastSlash + 1);
            } else {
                // With no slash, or on any exception while decoding, the name falls back to name
                // plus ".sfc", whatever the platform.
                game.fileName = name + ".sfc";
            }
        } catch (Exception e) {
            game.fileName = name + ".sfc";
        }
        
        // Extraer region del filename
        game.region = game.extractRegion(game.fileName);
        
        return game;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }
    
    public boolean isDownloaded() {
        return isDownloaded;
    }
    
    public void setDownloaded(boolean downloaded) {
        isDownloaded = downloaded;
    }

    /**
     * Looks for fileName directly inside romDir and refreshes isDownloaded on every call. A null
     * directory or fileName leaves both flag and path unchanged.
     */
    public void checkLocalFile(File romDir) {
        if (romDir == null || fileName == null) return;
        File romFile = new File(romDir, fileName);
        isDownloaded = romFile.exists();
        if (isDownloaded) {
            localPath = romFile.getAbsolutePath();
        }
    }
    
    /**
     * Obtiene el nombre comercial del juego
     * @return El nombre del juego
     */
    public String getName() {
        return name;
    }
    
    /**
     * Establece el nombre comercial del juego
     * @param name El nuevo nombre
     */
    public void setName(String name) {
        this.name = name;
    }
    
    /**
     * Obtiene la URL de la imagen de portada
     * @return URL de la portada
     */
    public String getCoverUrl() {
        return coverUrl;
    }
    
    /**
     * Establece la URL de la imagen de portada
     * @param coverUrl Nueva URL de portada
     */
    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }
    
    /**
     * Obtiene la URL de descarga del juego
     * @return URL directa para descargar
     */
    public String getDownloadUrl() {
        return downloadUrl;
    }
    
    /**
     * Establece la URL de descarga
     * @param downloadUrl Nueva URL de descarga
     */
    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }
    
    /**
     * Obtiene el nombre del archivo
     * @return Nombre del archivo con extension
     */
    public String getFileName() {
        return fileName;
    }
    
    /**
     * Establece el nombre del archivo
     * @param fileName Nuevo nombre de archivo
     */
    public void setFileName(String fileName) {
        this.fileName = fileName;
    }
    
    /**
     * Obtiene la plataforma del juego
     * @return Plataforma (ej: "nes", "snes", "gb")
     */
    public String getPlatform() {
        return platform;
    }
    
    /**
     * Establece la plataforma del juego
     * @param platform Nueva plataforma
     */
    public void setPlatform(String platform) {
        this.platform = platform;
    }
    
    /**
     * Actualiza la extension de la portada
     * @param extension Nueva extension
     */
    public void setCoverExtension(String extension) {
        if (folderUrl != null && extension != null) {
            this.coverUrl = folderUrl + "poster." + extension;
        }
    }
    
    public String getFolderUrl() {
        return folderUrl;
    }
    
    public void setFolderUrl(String folderUrl) {
        this.folderUrl = folderUrl;
    }
    
    public String getFileSize() {
        return fileSize;
    }
    
    public void setFileSize(String fileSize) {
        this.fileSize = fileSize;
    }
    
    public String getRegion() {
        return region;
    }
    
    public void setRegion(String region) {
        this.region = region;
    }
    
    /**
     * Establece informacion completa de ROM desde listado
     */
    public void setRomDetails(String fileName, String fileSize) {
        this.fileName = fileName;
        this.downloadUrl = folderUrl + fileName.replace(" ", "%20");
        this.fileSize = fileSize;
        this.region = extractRegion(fileName);
    }
    
    /**
     * Obtiene el nombre formateado de la plataforma para mostrar
     * @return Nombre legible de la plataforma
     */
    public String getPlatformDisplayName() {
        // The lookup ignores case. Unlisted codes are just upper-cased, so "psx" gives "PSX".
        if (platform == null) return "Unknown";
        
        String lowerPlatform = platform.toLowerCase();
        switch (lowerPlatform) {
            case "nes": return "NES";
            case "snes": return "SNES";
            case "gb": return "GB";
            case "gbc": return "GBC";
            case "gba": return "GBA";
            case "n64": return "N64";
            case "sms": return "Sega MS";
            case "genesis": return "Genesis";
            default: return platform.toUpperCase();
        }
    }
}
