package com.sysalin.api.providers;

import com.sysalin.api.models.SearchQuery;
import com.sysalin.api.models.Stream;
import com.sysalin.api.network.NetworkClient;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Movie and TV download links from the 4KHDHub file API, asked by TMDB id (and season for TV;
 * only the episode's files are kept). Each file comes with a link per file host, one stream
 * each.
 */
public class FourKHDHubProvider extends MovieTvProvider {
    private static final String API_BASE_URL = "https://4khdhub.example/api/files";

    public FourKHDHubProvider(NetworkClient networkClient) {
        super(networkClient, "4KHDHub", false);
    }

    /** Example: .../api/files?type=tv&tmdb=1399&season=1. */
    @Override
    protected void findStreams(SearchQuery query, String tmdbId, boolean isTv, List<Stream> streams) throws Exception {
        String url = API_BASE_URL + "?type=" + (isTv ? "tv" : "movie") + "&tmdb=" + tmdbId
                + (isTv ? "&season=" + query.getSeason() : "");
        JSONArray files = new JSONObject(networkClient.get(url)).optJSONArray("files");
        for (int i = 0; files != null && i < files.length(); i++) {
            JSONObject file = files.getJSONObject(i);
            if (isTv && file.optInt("episode") != query.getEpisode()) continue;
            String name = file.optString("name");
            JSONArray links = file.optJSONArray("links");
            for (int j = 0; links != null && j < links.length(); j++) {
                JSONObject link = links.getJSONObject(j);
                Stream stream = new Stream(link.getString("url"), file.optString("quality", "HD"), getName(),
                        query.getTitle(), name + " [" + link.optString("host") + "]", file.optString("size", null), "en");
                stream.setStreamType(name.substring(name.lastIndexOf('.') + 1));
                streams.add(stream);
            }
        }
    }
}
