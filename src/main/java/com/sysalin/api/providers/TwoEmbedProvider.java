package com.sysalin.api.providers;

import com.sysalin.api.models.SearchQuery;
import com.sysalin.api.models.Stream;
import com.sysalin.api.network.NetworkClient;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Movie and TV streams from the TwoEmbed player's source API, asked by TMDB id (and season and
 * episode for TV). The host answers only its own pages, so the requests and the streams carry
 * its Referer. The player's caption tracks become each stream's subtitles.
 */
public class TwoEmbedProvider extends MovieTvProvider {
    private static final String BASE_URL = "https://twoembed.example";
    private static final Map<String, String> HEADERS = Collections.singletonMap("Referer", BASE_URL + "/");

    public TwoEmbedProvider(NetworkClient networkClient) {
        super(networkClient, "TwoEmbed", false);
    }

    /** Example: .../api/sources/tv/1399/1/2. */
    @Override
    protected void findStreams(SearchQuery query, String tmdbId, boolean isTv, List<Stream> streams) throws Exception {
        String path = isTv ? "tv/" + tmdbId + "/" + query.getSeason() + "/" + query.getEpisode() : "movie/" + tmdbId;
        JSONObject reply = new JSONObject(networkClient.get(BASE_URL + "/api/sources/" + path, HEADERS));
        JSONArray sources = reply.optJSONArray("sources");
        JSONArray tracks = reply.optJSONArray("tracks");
        for (int i = 0; sources != null && i < sources.length(); i++) {
            String file = sources.getJSONObject(i).optString("file", "");
            if (file.isEmpty()) continue;
            String quality = sources.getJSONObject(i).optString("label", "HD");
            Stream stream = new Stream(file, quality, getName(), query.getTitle(), getName() + " - " + quality, null, "en");
            stream.setStreamType(file.contains(".m3u8") ? "hls" : "mp4");
            stream.setHeaders(new HashMap<>(HEADERS));
            for (int j = 0; tracks != null && j < tracks.length(); j++) {
                JSONObject track = tracks.getJSONObject(j);
                String label = track.optString("label", "unknown");
                stream.addSubtitle(label, track.getString("file"), label);
            }
            streams.add(stream);
        }
    }
}
