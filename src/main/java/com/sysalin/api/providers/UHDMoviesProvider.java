package com.sysalin.api.providers;

import com.sysalin.api.models.SearchQuery;
import com.sysalin.api.models.Stream;
import com.sysalin.api.network.NetworkClient;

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
public class UHDMoviesProvider extends MovieTvProvider {
    private static final String BASE_URL = "https://uhdmovies.example/imdb/";
    private static final Pattern QUALITY = Pattern.compile("(2160p|1080p|720p|480p)", Pattern.CASE_INSENSITIVE);

    public UHDMoviesProvider(NetworkClient networkClient) {
        super(networkClient, "UHDMovies", true);
    }

    /** Example: .../imdb/tt0903747/. */
    @Override
    protected void findStreams(SearchQuery query, String imdbId, boolean isTv, List<Stream> streams) throws Exception {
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
    }
}
