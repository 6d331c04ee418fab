package com.sysalin.api.providers;

import com.sysalin.api.models.SearchQuery;
import com.sysalin.api.models.Stream;
import com.sysalin.api.network.NetworkClient;
import com.sysalin.api.utils.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;

/**
 * Movie and TV download links from the UHDMovies site, whose page of a title is found by IMDb id.
 * The page lists every release file of the title (of every season for a show) as a download
 * button to a file host; for TV only the files named with the episode's SxxEyy are kept.
 */
public class UHDMoviesProvider implements StreamProvider {
    private static final String TAG = "UHDMoviesProvider";
    private static final String BASE_URL = "https://uhdmovies.example/imdb/";
    private static final Pattern QUALITY = Pattern.compile("(2160p|1080p|720p|480p)", Pattern.CASE_INSENSITIVE);

    private final NetworkClient networkClient;

    public UHDMoviesProvider(NetworkClient networkClient) {
        this.networkClient = networkClient;
    }

    @Override
    public String getName() {
        return "UHDMovies";
    }

    @Override
    public boolean supportsMediaType(String mediaType) {
        return "movie".equals(mediaType) || "tv".equals(mediaType);
    }

    /** Example: .../imdb/tt0903747/. Never throws; a failed request gives no streams. */
    @Override
    public List<Stream> getStreams(SearchQuery query) {
        List<Stream> streams = new ArrayList<>();
        String imdbId = query.getImdbId();
        boolean isTv = "tv".equals(query.getMediaType());
        if (imdbId == null || imdbId.isEmpty() || isTv && (query.getSeason() == null || query.getEpisode() == null)) {
            return streams;
        }
        try {
            String episodeTag = isTv ? String.format(Locale.ROOT, "S%02dE%02d", query.getSeason(), query.getEpisode()) : "";
            for (Element button : Jsoup.parse(networkClient.get(BASE_URL + imdbId + "/")).select("a.maxbutton[href]")) {
                String file = button.text().trim();
                if (!file.toUpperCase(Locale.ROOT).contains(episodeTag)) continue;
                Matcher quality = QUALITY.matcher(file);
                Stream stream = new Stream(button.attr("href"), quality.find() ? quality.group(1) : "HD", getName(),
                        query.getTitle(), file, button.attr("data-size"), "en");
                stream.setStreamType(file.substring(file.lastIndexOf('.') + 1));
                streams.add(stream);
            }
        } catch (Exception e) {
            Logger.e(TAG, "Error getting streams: " + e.getMessage(), e);
        }
        return streams;
    }
}
