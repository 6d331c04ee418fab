package com.sysalin.api.providers;

import com.sysalin.api.models.SearchQuery;
import com.sysalin.api.models.Stream;
import com.sysalin.api.network.NetworkClient;
import com.sysalin.api.utils.Logger;

import java.util.ArrayList;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;

/**
 * Movie and TV download links from the KMMovies site, whose page of a movie, or of a show's
 * season, is found by TMDB id. The page is a table of release files, one row each with its
 * quality, size and download link; for TV only the episode's rows are kept.
 */
public class KMMoviesProvider implements StreamProvider {
    private static final String TAG = "KMMoviesProvider";
    private static final String BASE_URL = "https://kmmovies.example/";

    private final NetworkClient networkClient;

    public KMMoviesProvider(NetworkClient networkClient) {
        this.networkClient = networkClient;
    }

    @Override
    public String getName() {
        return "KMMovies";
    }

    @Override
    public boolean supportsMediaType(String mediaType) {
        return "movie".equals(mediaType) || "tv".equals(mediaType);
    }

    /** Example: .../tv/1399/season/1. Never throws; a failed request gives no streams. */
    @Override
    public List<Stream> getStreams(SearchQuery query) {
        List<Stream> streams = new ArrayList<>();
        String tmdbId = query.getTmdbId();
        boolean isTv = "tv".equals(query.getMediaType());
        if (tmdbId == null || tmdbId.isEmpty() || isTv && (query.getSeason() == null || query.getEpisode() == null)) {
            return streams;
        }
        try {
            String url = BASE_URL + (isTv ? "tv/" + tmdbId + "/season/" + query.getSeason() : "movie/" + tmdbId);
            for (Element row : Jsoup.parse(networkClient.get(url)).select("tr:has(a.download[href])")) {
                if (isTv && !String.valueOf(query.getEpisode()).equals(row.attr("data-episode"))) continue;
                String file = row.select("td.file").text();
                Stream stream = new Stream(row.select("a.download").attr("href"), row.select("td.quality").text(),
                        getName(), query.getTitle(), file, row.select("td.size").text(), "en");
                stream.setStreamType(file.substring(file.lastIndexOf('.') + 1));
                streams.add(stream);
            }
        } catch (Exception e) {
            Logger.e(TAG, "Error getting streams: " + e.getMessage(), e);
        }
        return streams;
    }
}
