package com.sysalin.api.providers;

import com.sysalin.api.models.SearchQuery;
import com.sysalin.api.models.Stream;
import com.sysalin.api.network.NetworkClient;
import com.sysalin.api.utils.Logger;

import java.net.URLEncoder;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Movie and TV streams from the PrimeSrc API, asked by TMDB id (and season and episode for TV) in
 * two steps: the list of servers holding the title, each with a key, then each key's file link.
 */
public class PrimeSrcProvider extends MovieTvProvider {
    private static final String TAG = "PrimeSrcProvider";
    private static final String API_BASE_URL = "https://primesrc.example/api/v1/";

    public PrimeSrcProvider(NetworkClient networkClient) {
        super(networkClient, "PrimeSrc", false);
    }

    /**
     * Example: .../s?type=tv&tmdb=1399&season=1&episode=2, then .../l?key=<key> for each server.
     * A server whose link fails is left out.
     */
    @Override
    protected void findStreams(SearchQuery query, String tmdbId, boolean isTv, List<Stream> streams) throws Exception {
        String url = API_BASE_URL + "s?type=" + (isTv ? "tv" : "movie") + "&tmdb=" + tmdbId
                + (isTv ? "&season=" + query.getSeason() + "&episode=" + query.getEpisode() : "");
        JSONArray servers = new JSONObject(networkClient.get(url)).optJSONArray("servers");
        for (int i = 0; servers != null && i < servers.length(); i++) {
            String server = servers.getJSONObject(i).optString("name", "Server " + (i + 1));
            try {
                String link = new JSONObject(networkClient.get(API_BASE_URL + "l?key="
                        + URLEncoder.encode(servers.getJSONObject(i).getString("key"), "UTF-8"))).optString("link", "");
                if (link.isEmpty()) continue;
                Stream stream = new Stream(link, "HD", getName(), query.getTitle(), getName() + " - " + server, null, "en");
                stream.setStreamType(link.contains(".m3u8") ? "hls" : "mp4");
                streams.add(stream);
            } catch (Exception e) {
                Logger.e(TAG, "Error getting link of " + server + ": " + e.getMessage());
            }
        }
    }
}
