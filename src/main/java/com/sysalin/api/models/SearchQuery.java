package com.sysalin.api.models;

/**
 * What one stream search asks for. The id given to the constructor is the TMDB id for "movie" and
 * "tv", the episode id for "anime" and the video id for "adult". Year, season and episode use null
 * for unknown.
 */
public class SearchQuery {
    private final String id;
    private final String mediaType;
    private String title;
    private String episodeId;
    private String imdbId;
    private Integer year;
    private Integer season;
    private Integer episode;

    public SearchQuery(String id, String mediaType) {
        this.id = id;
        this.mediaType = mediaType;
    }

    public String getId() {
        return id;
    }

    public String getTmdbId() {
        return id;
    }

    public String getMediaType() {
        return mediaType;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getEpisodeId() {
        return episodeId;
    }

    public void setEpisodeId(String episodeId) {
        this.episodeId = episodeId;
    }

    public String getImdbId() {
        return imdbId;
    }

    public void setImdbId(String imdbId) {
        this.imdbId = imdbId;
    }

    public Integer getYear() {
        return year;
    }

    public void setYear(Integer year) {
        this.year = year;
    }

    public Integer getSeason() {
        return season;
    }

    public void setSeason(Integer season) {
        this.season = season;
    }

    public Integer getEpisode() {
        return episode;
    }

    public void setEpisode(Integer episode) {
        this.episode = episode;
    }
}
