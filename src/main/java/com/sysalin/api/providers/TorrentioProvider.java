package com.sysalin.api.providers;

import com.sysalin.api.models.SearchQuery;
import com.sysalin.api.models.Stream;
import com.sysalin.api.network.NetworkClient;
import com.sysalin.api.utils.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Torrent streams for movies and TV episodes from a torrent index asked by IMDb id. The streams
 * carry an info hash and file index, not a playable URL: the app turns them into links through a
 * debrid service, so nothing is searched while no debrid service is signed in.
 */
public class TorrentioProvider implements StreamProvider {
    private static final String TAG = "TorrentioProvider";
    private static final String API_BASE_URL = "https://torrentio.example/stream/";
    private static final Pattern QUALITY = Pattern.compile("(2160p|4k|1080p|720p|480p)", Pattern.CASE_INSENSITIVE);

    /** Tells whether a debrid service that can unrestrict torrents is signed in. */
    public static interface TorrentChecker {
        boolean isRealDebridLoggedIn();

        boolean isPremiumizeLoggedIn();
    }

    private final NetworkClient networkClient;
    private final TorrentChecker torrentChecker;

    public TorrentioProvider(NetworkClient networkClient, TorrentChecker torrentChecker) {
        this.networkClient = networkClient;
        this.torrentChecker = torrentChecker;
    }

    @Override
    public String getName() {
        return "Torrentio";
    }

    @Override
    public boolean supportsMediaType(String mediaType) {
        return "movie".equals(mediaType) || "tv".equals(mediaType);
    }

    /**
     * Example: a TV query for tt0903747, season 1, episode 2 asks .../stream/series/tt0903747:1:2.json.
     * Never throws; no IMDb id, no season and episode for TV, or a failed request give no streams.
     */
    @Override
    public List<Stream> getStreams(SearchQuery query) {
        List<Stream> streams = new ArrayList<>();
        if (torrentChecker == null
                || !torrentChecker.isRealDebridLoggedIn() && !torrentChecker.isPremiumizeLoggedIn()) {
            return streams;
        }
        String imdbId = query.getImdbId();
        boolean isTv = "tv".equals(query.getMediaType());
        if (imdbId == null || imdbId.isEmpty() || isTv && (query.getSeason() == null || query.getEpisode() == null)) {
            return streams;
        }
        try {
            String url = API_BASE_URL + (isTv
                    ? "series/" + imdbId + ":" + query.getSeason() + ":" + query.getEpisode()
                    : "movie/" + imdbId) + ".json";
            JSONArray results = new JSONObject(networkClient.get(url)).optJSONArray("streams");
            for (int i = 0; results != null && i < results.length(); i++) {
                JSONObject result = results.getJSONObject(i);
                String infoHash = result.optString("infoHash", "");
                if (infoHash.isEmpty()) continue;
                // The release name is the title's first line; the lines after it hold seeders and size.
                String release = result.optString("title", "").split("\n")[0];
                Matcher quality = QUALITY.matcher(result.optString("name", "") + " " + release);

                Stream stream = new Stream();
                stream.setTorrent(true);
                stream.setInfoHash(infoHash.toLowerCase());
                if (result.has("fileIdx")) {
                    stream.setFileIdx(result.getInt("fileIdx"));
                }
                stream.setUrl("magnet:?xt=urn:btih:" + infoHash.toLowerCase());
                stream.setProvider(getName());
                stream.setQuality(quality.find() ? quality.group(1) : "HD");
                stream.setName(release);
                stream.setTitle(query.getTitle());
                streams.add(stream);
            }
        } catch (Exception e) {
            Logger.e(TAG, "Error getting torrents: " + e.getMessage(), e);
        }
        return streams;
    }
}
