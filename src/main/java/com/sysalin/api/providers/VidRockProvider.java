package com.sysalin.api.providers;

import com.sysalin.api.models.SearchQuery;
import com.sysalin.api.models.Stream;
import com.sysalin.api.network.NetworkClient;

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
public class VidRockProvider extends MovieTvProvider {
    private static final String BASE_URL = "https://vidrock.example";

    public VidRockProvider(NetworkClient networkClient) {
        super(networkClient, "VidRock", false);
    }

    /** Example: .../api/stream?type=tv&id=1399&s=1&e=2. */
    @Override
    protected void findStreams(SearchQuery query, String tmdbId, boolean isTv, List<Stream> streams) throws Exception {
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
    }
}
