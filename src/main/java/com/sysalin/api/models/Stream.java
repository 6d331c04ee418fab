/*
 * Mutable record of one playable result: URL, quality and name labels, provider label, extra
 * headers, subtitles and torrent details. Providers fill it through setters and the add methods,
 * and consumers read it back. Only the no-arg constructor creates the header map and subtitle list
 * up front. The three- and seven-argument constructors, or a setter given null, leave them null.
 * getHeaders, getSubtitles and the add methods then create empty collections on demand, so these
 * accessors never return null.
 */
package com.sysalin.api.models;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Stream {
    private String url;
    private String quality;
    private String provider;
    private String title;
    private String name;
    private String size;
    private String language;
    /**
     * Key/value pairs stored with the stream; may be null until getHeaders or addHeader creates
     * it.
     */
    private Map<String, String> headers;
    private List<Subtitle> subtitles;
    private String streamType;
    private boolean disableRangeRequests = false;
    private String infoHash;
    /**
     * Boxed so a stream can leave these unset as null instead of zero.
     */
    private Integer fileIdx;
    private Integer seeders;
    private boolean isTorrent = false;

    /**
     * Eager creation here means streams built this way never hit the lazy paths below.
     */
    public Stream() {
        this.headers = new HashMap<>();
        this.subtitles = new ArrayList<>();
    }

    /**
     * Leaves headers and subtitles null; they are created lazily on first access.
     */
    public Stream(String url, String quality, String provider) {
        this.url = url;
        this.quality = quality;
        this.provider = provider;
    }

    public Stream(String url, String quality, String provider, String title, String name, String size, String language) {
        this.url = url;
        this.quality = quality;
        this.provider = provider;
        this.title = title;
        this.name = name;
        this.size = size;
        this.language = language;
    }

    /**
     * A repeated key replaces the earlier value, as with any HashMap put.
     */
    public void addHeader(String key, String value) {
        if (this.headers == null) {
            this.headers = new HashMap<>();
        }
        this.headers.put(key, value);
    }

    public void addSubtitle(Subtitle subtitle) {
        if (this.subtitles == null) {
            this.subtitles = new ArrayList<>();
        }
        this.subtitles.add(subtitle);
    }

    /**
     * The built Subtitle guesses its MIME type from the URL's extension.
     */
    public void addSubtitle(String language, String url, String label) {
        if (this.subtitles == null) {
            this.subtitles = new ArrayList<>();
        }
        this.subtitles.add(new Subtitle(language, url, label));
    }

    public Integer getFileIdx() {
        return fileIdx;
    }

    /**
     * Returns the stored map itself, so changes made by the caller change this stream.
     */
    public Map<String, String> getHeaders() {
        if (headers == null) {
            headers = new HashMap<>();
        }
        return headers;
    }

    public String getInfoHash() {
        return infoHash;
    }

    public String getLanguage() {
        return language;
    }

    public String getName() {
        return name;
    }

    public String getProvider() {
        return provider;
    }

    public String getQuality() {
        return quality;
    }

    public Integer getSeeders() {
        return seeders;
    }

    public String getSize() {
        return size;
    }

    public String getStreamType() {
        return streamType;
    }

    /**
     * Returns the stored list itself, not a copy.
     */
    public List<Subtitle> getSubtitles() {
        if (subtitles == null) {
            subtitles = new ArrayList<>();
        }
        return subtitles;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public boolean isDisableRangeRequests() {
        return disableRangeRequests;
    }

    public boolean isTorrent() {
        return isTorrent;
    }

    public void setDisableRangeRequests(boolean disableRangeRequests) {
        this.disableRangeRequests = disableRangeRequests;
    }

    public void setFileIdx(Integer fileIdx) {
        this.fileIdx = fileIdx;
    }

    /**
     * Keeps the given map as is; a null here is replaced by an empty map on the next getHeaders
     * call.
     */
    public void setHeaders(Map<String, String> headers) {
        this.headers = headers;
    }

    public void setInfoHash(String infoHash) {
        this.infoHash = infoHash;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    public void setQuality(String quality) {
        this.quality = quality;
    }

    public void setSeeders(Integer seeders) {
        this.seeders = seeders;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public void setStreamType(String streamType) {
        this.streamType = streamType;
    }

    public void setSubtitles(List<Subtitle> subtitles) {
        this.subtitles = subtitles;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTorrent(boolean torrent) {
        isTorrent = torrent;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Headers and torrent fields are left out, and subtitles are shown only as a count.
     */
    @Override
    public String toString() {
        return "Stream{" +
                "provider='" + provider + '\'' +
                ", quality='" + quality + '\'' +
                ", name='" + name + '\'' +
                ", url='" + url + '\'' +
                ", subtitles=" + (subtitles != null ? subtitles.size() : 0) +
                ", isTorrent=" + isTorrent +
                '}';
    }
}
