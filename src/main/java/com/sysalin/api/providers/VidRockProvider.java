package com.sysalin.api.providers;

import com.sysalin.api.models.SearchQuery;
import com.sysalin.api.models.Stream;
import com.sysalin.api.network.NetworkClient;
import com.sysalin.api.utils.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Movie and TV streams from the VidRock stream API, asked by TMDB id (and season and episode for
 * TV). The reply is keyed by server name, one stream each. The host answers only its own pages,
 * so the requests and the streams carry its Origin and Referer.
 */
public class VidRockProvider implements StreamProvider {
    private static final String TAG = "VidRockProvider";
    private static final String BASE_URL = "https://vidrock.example";

    private final NetworkClient networkClient;

    public VidRockProvider(NetworkClient networkClient) {
        this.networkClient = networkClient;
    }

    @Override
    public String getName() {
        return "VidRock";
    }

    @Override
    public boolean supportsMediaType(String mediaType) {
        return "movie".equals(mediaType) || "tv".equals(mediaType);
    }

    /** Example: .../api/stream?type=tv&id=1399&s=1&e=2. Never throws; a failed request gives no streams. */
    @Override
    public List<Stream> getStreams(SearchQuery query) {
        List<Stream> streams = new ArrayList<>();
        String tmdbId = query.getTmdbId();
        boolean isTv = "tv".equals(query.getMediaType());
        if (tmdbId == null || tmdbId.isEmpty() || isTv && (query.getSeason() == null || query.getEpisode() == null)) {
            return streams;
        }
        try {
            Map<String, String> headers = new HashMap<>();
            headers.put("Origin", BASE_URL);
            headers.put("Referer", BASE_URL + "/");
            String url = BASE_URL + "/api/stream?type=" + (isTv ? "tv" : "movie") + "&id=" + tmdbId
                    + (isTv ? "&s=" + query.getSeason() + "&e=" + query.getEpisode() : "");
            JSONObject reply = new JSONObject(networkClient.get(url, headers));
            for (Iterator<String> servers = reply.keys(); servers.hasNext(); ) {
                String server = servers.next();
                JSONObject source = reply.optJSONObject(server);
                String file = source == null ? "" : source.optString("url", "");
                if (file.isEmpty()) continue;
                Stream stream = new Stream(file, "HD", getName(), query.getTitle(), getName() + " - " + server,
                        null, source.optString("language", "English"));
                stream.setStreamType(file.contains(".m3u8") ? "hls" : "mp4");
                stream.setHeaders(new HashMap<>(headers));
                streams.add(stream);
            }
        } catch (Exception e) {
            Logger.e(TAG, "Error getting streams: " + e.getMessage(), e);
        }
        return streams;
    }
}
