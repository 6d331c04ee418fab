package com.sysalin.api.providers;

import com.sysalin.api.models.SearchQuery;
import com.sysalin.api.models.Stream;
import com.sysalin.api.network.NetworkClient;
import com.sysalin.api.utils.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * What the movie and TV providers that look a title up on their own host share: each asks by the
 * title's TMDB id (or IMDb id) and, for TV, season and episode, through the NetworkClient, and
 * differs only in its host, its request and its reply. A query lacking those ids gives no
 * streams; a failed request or an unreadable reply keeps the streams found so far. Never throws.
 */
abstract class MovieTvProvider implements StreamProvider {
    protected final NetworkClient networkClient;
    private final String name;
    private final boolean byImdbId;

    MovieTvProvider(NetworkClient networkClient, String name, boolean byImdbId) {
        this.networkClient = networkClient;
        this.name = name;
        this.byImdbId = byImdbId;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public boolean supportsMediaType(String mediaType) {
        return "movie".equals(mediaType) || "tv".equals(mediaType);
    }

    @Override
    public List<Stream> getStreams(SearchQuery query) {
        List<Stream> streams = new ArrayList<>();
        String id = byImdbId ? query.getImdbId() : query.getTmdbId();
        boolean isTv = "tv".equals(query.getMediaType());
        if (id == null || id.isEmpty() || isTv && (query.getSeason() == null || query.getEpisode() == null)) {
            return streams;
        }
        try {
            findStreams(query, id, isTv, streams);
        } catch (Exception e) {
            Logger.e(getClass().getSimpleName(), "Error getting streams: " + e.getMessage(), e);
        }
        return streams;
    }

    /** Adds to streams what the host holds for the movie, or the episode if isTv, with this id. */
    protected abstract void findStreams(SearchQuery query, String id, boolean isTv, List<Stream> streams) throws Exception;
}
