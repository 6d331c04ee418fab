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
 * Movie and TV streams from the VidZee server API, asked by TMDB id (and season and episode for
 * TV): one stream per audio language, each with the reply's subtitle tracks. The host answers
 * only its own pages, so the requests and the streams carry its Referer.
 */
public class VidZeeProvider extends MovieTvProvider {
    private static final String BASE_URL = "https://vidzee.example";
    private static final Map<String, String> HEADERS = Collections.singletonMap("Referer", BASE_URL + "/");

    public VidZeeProvider(NetworkClient networkClient) {
        super(networkClient, "VidZee", false);
    }

    /** Example: .../api/server?id=1399&ss=1&ep=2. */
    @Override
    protected void findStreams(SearchQuery query, String tmdbId, boolean isTv, List<Stream> streams) throws Exception {
        String url = BASE_URL + "/api/server?id=" + tmdbId
                + (isTv ? "&ss=" + query.getSeason() + "&ep=" + query.getEpisode() : "");
        JSONObject reply = new JSONObject(networkClient.get(url, HEADERS));
        JSONArray sources = reply.optJSONArray("url");
        JSONArray tracks = reply.optJSONArray("tracks");
        for (int i = 0; sources != null && i < sources.length(); i++) {
            JSONObject source = sources.getJSONObject(i);
            String link = source.optString("link", "");
            if (link.isEmpty()) continue;
            String lang = source.optString("lang", "English");
            Stream stream = new Stream(link, "1080p", getName(), query.getTitle(),
                    getName() + " - " + source.optString("name", "#" + (i + 1)) + " (" + lang + ")", null, lang);
            stream.setStreamType(source.optString("type", "hls"));
            stream.setHeaders(new HashMap<>(HEADERS));
            for (int j = 0; tracks != null && j < tracks.length(); j++) {
                JSONObject track = tracks.getJSONObject(j);
                stream.addSubtitle(track.optString("lang", "unknown"), track.getString("url"), track.optString("lang"));
            }
            streams.add(stream);
        }
    }
}
