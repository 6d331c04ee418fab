package com.sysalin.api.providers;

import com.sysalin.api.models.SearchQuery;
import com.sysalin.api.models.Stream;
import com.sysalin.api.network.NetworkClient;

import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;

/**
 * Movie and TV download links from the KMMovies site, whose page of a movie, or of a show's
 * season, is found by TMDB id. The page is a table of release files, one row each with its
 * quality, size and download link; for TV only the episode's rows are kept.
 */
public class KMMoviesProvider extends MovieTvProvider {
    private static final String BASE_URL = "https://kmmovies.example/";

    public KMMoviesProvider(NetworkClient networkClient) {
        super(networkClient, "KMMovies", false);
    }

    /** Example: .../tv/1399/season/1. */
    @Override
    protected void findStreams(SearchQuery query, String tmdbId, boolean isTv, List<Stream> streams) throws Exception {
        String url = BASE_URL + (isTv ? "tv/" + tmdbId + "/season/" + query.getSeason() : "movie/" + tmdbId);
        for (Element row : Jsoup.parse(networkClient.get(url)).select("tr:has(a.download[href])")) {
            if (isTv && !String.valueOf(query.getEpisode()).equals(row.attr("data-episode"))) continue;
            String file = row.select("td.file").text();
            Stream stream = new Stream(row.select("a.download").attr("href"), row.select("td.quality").text(),
                    getName(), query.getTitle(), file, row.select("td.size").text(), "en");
            stream.setStreamType(file.substring(file.lastIndexOf('.') + 1));
            streams.add(stream);
        }
    }
}
