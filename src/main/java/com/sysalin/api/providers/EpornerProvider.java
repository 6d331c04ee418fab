/*
 * Turns one video id into streams. getStreams asks the sources API, reads its sources array and
 * makes one mp4 Stream per source that has a URL, named by quality and provider. supportsMediaType
 * admits only "adult" queries, and getName labels every stream's provider.
 */
package com.sysalin.api.providers;

import com.sysalin.api.models.SearchQuery;
import com.sysalin.api.models.Stream;
import com.sysalin.api.network.NetworkClient;
import com.sysalin.api.utils.Logger;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/** Adult video streams, one mp4 per quality, asked by the video id (the query's id). */
public class EpornerProvider implements StreamProvider {
    private static final String TAG = "EpornerProvider";
    private static final String API_BASE_URL = "https://eporner.example/api/v2/video/sources/";

    private final NetworkClient networkClient;

    public EpornerProvider(NetworkClient networkClient) {
        this.networkClient = networkClient;
    }

    @Override
    public String getName() {
        return "Eporner";
    }

    @Override
    public boolean supportsMediaType(String mediaType) {
        return "adult".equals(mediaType);
    }

    /** Never throws; a failed request gives no streams. */
    @Override
    public List<Stream> getStreams(SearchQuery query) {
        List<Stream> streams = new ArrayList<>();
        // A null or empty id returns the empty list without any request.
        if (query.getId() == null || query.getId().isEmpty()) {
            return streams;
        }
        try {
            // The id is URL-encoded, so an id "ab c" is requested as API_BASE_URL + "?id=ab+c".
            JSONObject video = new JSONObject(networkClient.get(API_BASE_URL + "?id=" + URLEncoder.encode(query.getId(), "UTF-8")));
            JSONArray sources = video.optJSONArray("sources");
            // A reply without sources gives null, the loop does not run, and the list stays empty.
            for (int i = 0; sources != null && i < sources.length(); i++) {
                JSONObject source = sources.getJSONObject(i);
                String url = source.optString("url", "");
                if (url.isEmpty()) continue;
                // Quality defaults to "HD"; a source with quality "720p" gets the name "720p -
                // Eporner".
                String quality = source.optString("quality", "HD");
                Stream stream = new Stream();
                stream.setUrl(url);
                stream.setProvider(getName());
                stream.setStreamType("mp4");
                stream.setQuality(quality);
                stream.setName(quality + " - " + getName());
                // The title comes from the query when it has one, else from the video's title,
                // which is "" when the reply has none.
                stream.setTitle(query.getTitle() != null ? query.getTitle() : video.optString("title"));
                streams.add(stream);
            }
        } catch (Exception e) {
            // Every failure, including a JSON error partway through the loop, is logged here, and
            // streams added before it are still returned.
            Logger.e(TAG, "Error getting streams: " + e.getMessage(), e);
        }
        return streams;
    }
}
