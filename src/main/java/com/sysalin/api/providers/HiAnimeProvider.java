/*
 * Makes one GET for the episode's sources and turns the reply's data object into Streams. The
 * reply's headers and tracks are read once and copied onto every stream built from the sources
 * list.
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

/**
 * Anime streams of one episode, asked by its episode id (the query's id). Each source comes with
 * the headers the host wants and the episode's caption tracks as subtitles.
 */
public class HiAnimeProvider implements StreamProvider {
    private static final String TAG = "HiAnimeProvider";
    private static final String API_BASE_URL = "https://hianime.example/api/v2/hianime/episode/sources";

    private final NetworkClient networkClient;

    public HiAnimeProvider(NetworkClient networkClient) {
        this.networkClient = networkClient;
    }

    @Override
    public String getName() {
        return "HiAnime";
    }

    @Override
    public boolean supportsMediaType(String mediaType) {
        return "anime".equals(mediaType);
    }

    /** Never throws; a failed request or a reply whose status isn't 200 gives no streams. */
    @Override
    public List<Stream> getStreams(SearchQuery query) {
        List<Stream> streams = new ArrayList<>();
        String episodeId = query.getEpisodeId();
        // A null or empty episode id returns the empty list without any request.
        if (episodeId == null || episodeId.isEmpty()) {
            return streams;
        }
        try {
            // The id is URL-encoded, so an id holding '&' or '?' stays one parameter; only the sub
            // category is ever asked for.
            JSONObject reply = new JSONObject(networkClient.get(API_BASE_URL + "?animeEpisodeId="
                    + URLEncoder.encode(episodeId, "UTF-8") + "&category=sub"));
            JSONObject data = reply.optJSONObject("data");
            // optInt reads a missing status as 0, so a reply without one also gives no streams, as
            // does one without a data object.
            if (reply.optInt("status") != 200 || data == null) {
                return streams;
            }
            JSONObject headers = data.optJSONObject("headers");
            JSONArray tracks = data.optJSONArray("tracks");
            JSONArray sources = data.optJSONArray("sources");
            // A missing sources array gives no passes of the loop rather than an error.
            for (int i = 0; sources != null && i < sources.length(); i++) {
                String url = sources.getJSONObject(i).optString("url", "");
                if (url.isEmpty()) continue;
                Stream stream = new Stream();
                stream.setUrl(url);
                stream.setProvider(getName());
                // A source without a type is taken as "hls".
                stream.setStreamType(sources.getJSONObject(i).optString("type", "hls"));
                stream.setQuality("HD");
                stream.setLanguage("ja");
                // The suffix counts position in the reply, skipped sources included. With three
                // sources they become "HiAnime - SUB #1" to "#3"; with one, just "HiAnime - SUB".
                stream.setName("HiAnime - SUB" + (sources.length() > 1 ? " #" + (i + 1) : ""));
                stream.setTitle(query.getTitle());
                // names() is null for an empty headers object, so that check keeps an empty object
                // from throwing.
                for (int j = 0; headers != null && headers.names() != null && j < headers.names().length(); j++) {
                    String key = headers.names().getString(j);
                    stream.addHeader(key, headers.getString(key));
                }
                // Thumbnail tracks are left out: only caption and subtitle tracks are subtitles.
                for (int j = 0; tracks != null && j < tracks.length(); j++) {
                    JSONObject track = tracks.getJSONObject(j);
                    // A track without a kind counts as captions; one with an empty file is
                    // skipped.
                    String kind = track.optString("kind", "captions");
                    if (("captions".equals(kind) || "subtitles".equals(kind)) && !track.optString("file").isEmpty()) {
                        String label = track.optString("label", "unknown");
                        // The label serves as both the subtitle's name and its language.
                        stream.addSubtitle(label, track.getString("file"), label);
                    }
                }
                streams.add(stream);
            }
        } catch (Exception e) {
            Logger.e(TAG, "Error getting streams: " + e.getMessage(), e);
        }
        return streams;
    }
}
