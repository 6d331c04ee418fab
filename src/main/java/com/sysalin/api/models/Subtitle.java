/*
 * Describes one subtitle track: language, URL, label and MIME type. The MIME type is guessed from
 * the URL's extension when the track is built with a URL, or by setUrl if none is set yet. A later
 * setMimeType call overrides the guess.
 */
package com.sysalin.api.models;

import java.io.Serializable;

public class Subtitle implements Serializable {
    private String language;
    private String url;
    private String label;
    private String mimeType;

    public Subtitle() {
    }

    public Subtitle(String language, String url, String label) {
        this.language = language;
        this.url = url;
        this.label = label;
        this.mimeType = detectMimeType(url);
    }

    /**
     * Case-insensitive suffix test, e.g. "sub/EN.SRT" gives application/x-subrip. A null URL, an
     * unknown extension or a query string after the extension ("a.srt?x=1") falls back to
     * text/vtt.
     */
    private String detectMimeType(String url) {
        if (url == null) return "text/vtt";
        
        String lowerUrl = url.toLowerCase();
        if (lowerUrl.endsWith(".vtt")) {
            return "text/vtt";
        } else if (lowerUrl.endsWith(".srt")) {
            return "application/x-subrip";
        } else if (lowerUrl.endsWith(".ass") || lowerUrl.endsWith(".ssa")) {
            return "text/x-ssa";
        } else if (lowerUrl.endsWith(".ttml")) {
            return "application/ttml+xml";
        }
        return "text/vtt";
    }

    public String getLabel() {
        return label;
    }

    public String getLanguage() {
        return language;
    }

    public String getMimeType() {
        return mimeType;
    }

    public String getUrl() {
        return url;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    /**
     * Detects only while mimeType is still null, so changing the URL of a track that already has a
     * type keeps the old type.
     */
    public void setUrl(String url) {
        this.url = url;
        if (this.mimeType == null) {
            this.mimeType = detectMimeType(url);
        }
    }

    @Override
    public String toString() {
        return "Subtitle{" +
                "language='" + language + '\'' +
                ", label='" + label + '\'' +
                ", url='" + url + '\'' +
                ", mimeType='" + mimeType + '\'' +
                '}';
    }
}
