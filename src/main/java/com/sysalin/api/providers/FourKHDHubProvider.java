package com.sysalin.api.providers;

import com.sysalin.api.models.SearchQuery;
import com.sysalin.api.models.Stream;
import com.sysalin.api.network.NetworkClient;
import com.sysalin.api.utils.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Movie and TV download links from the 4KHDHub file API, asked by TMDB id (and season for TV;
 * only the episode's files are kept). Each file comes with a link per file host, one stream
 * each.
 */
public class FourKHDHubProvider implements StreamProvider {
    private static final String TAG = "FourKHDHubProvider";
    private static final String API_BASE_URL = "https://4khdhub.example/api/files";

    private final NetworkClient networkClient;

    public FourKHDHubProvider(NetworkClient networkClient) {
        this.networkClient = networkClient;
    }

    @Override
    public String getName() {
        return "4KHDHub";
    }

    @Override
    public boolean supportsMediaType(String mediaType) {
        return "movie".equals(mediaType) || "tv".equals(mediaType);
    }

    /** Example: .../api/files?type=tv&tmdb=1399&season=1. Never throws; a failed request gives no streams. */
    @Override
    public List<Stream> getStreams(SearchQuery query) {
        List<Stream> streams = new ArrayList<>();
        String tmdbId = query.getTmdbId();
        boolean isTv = "tv".equals(query.getMediaType());
        if (tmdbId == null || tmdbId.isEmpty() || isTv && (query.getSeason() == null || query.getEpisode() == null)) {
            return streams;
        }
        try {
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
        } catch (Exception e) {
            Logger.e(TAG, "Error getting streams: " + e.getMessage(), e);
        }
        return streams;
    }
}
