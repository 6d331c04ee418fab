/*
 * Fetches movie and TV streams from one scraping API. buildApiUrl turns the query into request
 * parameters. parseSSEResponse reads the server-sent event stream and keeps the JSON payload of
 * each "completed" event. getStreams turns each playlist entry in those payloads into a Stream
 * with headers, subtitles and a quality label. Exceptions at any stage are logged rather than
 * thrown, so a failure yields an empty or partial list.
 */
package com.sysalin.api.providers;

import com.sysalin.api.models.SearchQuery;
import com.sysalin.api.models.Stream;
import com.sysalin.api.models.Subtitle;
import com.sysalin.api.network.NetworkClient;
import com.sysalin.api.utils.Logger;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class FMoviesProvider implements StreamProvider {
    private static final String TAG = "FMoviesProvider";
    private static final String API_BASE_URL = "https://fmovies4u.com/api/scrape";
    /**
     * Sent URL-encoded as sourceOrder; determineQuality knows these same four ids.
     */
    private static final String DEFAULT_SOURCE_ORDER = "flixhq,soapyto,embed2,catflix";
    
    private final NetworkClient networkClient;

    public FMoviesProvider(NetworkClient networkClient) {
        this.networkClient = networkClient;
    }

    @Override
    public String getName() {
        return "FMovies";
    }

    @Override
    public boolean supportsMediaType(String mediaType) {
        // Other media types are skipped by the aggregator's filter.
        return "movie".equals(mediaType) || "tv".equals(mediaType);
    }

    /**
     * Maps "tv" to "show" and everything else to "movie". Only the title is URL-encoded; the IDs
     * are appended as given. A year of null or 0 is omitted, and season and episode are sent only
     * for shows. Example: a tv query titled "The Office", year 2005, season 2, episode 3 gives
     * "?type=show&title=The+Office&releaseYear=2005&season=2&episode=3&sourceOrder=…", with the
     * commas of the source order encoded as %2C.
     */
    private String buildApiUrl(SearchQuery query) throws Exception {
        StringBuilder url = new StringBuilder(API_BASE_URL + "?");
        
        String type = "tv".equals(query.getMediaType()) ? "show" : "movie";
        url.append("type=").append(type);
        
        if (query.getTitle() != null && !query.getTitle().isEmpty()) {
            url.append("&title=").append(URLEncoder.encode(query.getTitle(), "UTF-8"));
        }
        
        if (query.getYear() != null && query.getYear() != 0) {
            url.append("&releaseYear=").append(query.getYear());
        }
        
        if (query.getTmdbId() != null && !query.getTmdbId().isEmpty()) {
            url.append("&tmdbId=").append(query.getTmdbId());
        }
        
        if (query.getImdbId() != null && !query.getImdbId().isEmpty()) {
            url.append("&imdbId=").append(query.getImdbId());
        }
        
        if ("show".equals(type)) {
            if (query.getSeason() != null) {
                url.append("&season=").append(query.getSeason());
            }
            if (query.getEpisode() != null) {
                url.append("&episode=").append(query.getEpisode());
            }
        }
        
        url.append("&sourceOrder=").append(URLEncoder.encode(DEFAULT_SOURCE_ORDER, "UTF-8"));
        
        return url.toString();
    }

    /**
     * Reads the body line by line. "event:" sets the type, "data:" lines are trimmed and joined
     * with no separator, and a blank line ends the event. A non-200 status throws. The 30-second
     * read timeout applies to each read, not to the whole stream, so a slowly updating response
     * can run much longer. An event that is not followed by a blank line before the stream ends is
     * dropped.
     */
    private List<JSONObject> parseSSEResponse(String sseUrl) throws Exception {
        List<JSONObject> completedEvents = new ArrayList<>();
        HttpURLConnection connection = null;
        BufferedReader reader = null;
        
        try {
            URL url = new URL(sseUrl);
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("GET");
            connection.setRequestProperty("Accept", "text/event-stream");
            connection.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36");
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(30000);
            
            int responseCode = connection.getResponseCode();
            if (responseCode != HttpURLConnection.HTTP_OK) {
                throw new Exception("HTTP error: " + responseCode);
            }
            
            reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            String line;
            String eventType = null;
            StringBuilder eventData = new StringBuilder();
            
            while ((line = reader.readLine()) != null) {
                if (line.startsWith("event:")) {
                    eventType = line.substring(6).trim();
                    // Any data lines that came before an event line in the same block are thrown
                    // away here.
                    eventData = new StringBuilder();
                } else if (line.startsWith("data:")) {
                    eventData.append(line.substring(5).trim());
                } else if (line.isEmpty()) {
                    // Only "completed" payloads are kept; a malformed one is logged and skipped
                    // without ending the stream.
                    if ("completed".equals(eventType) && eventData.length() > 0) {
                        try {
                            JSONObject data = new JSONObject(eventData.toString());
                            completedEvents.add(data);
                            Logger.d(TAG, "Received completed event: " + data.optString("sourceId"));
                        } catch (Exception e) {
                            Logger.e(TAG, "Error parsing event data: " + e.getMessage());
                        }
                    } else if ("update".equals(eventType)) {
                        try {
                            JSONObject data = new JSONObject(eventData.toString());
                            Logger.d(TAG, "Progress: " + data.optString("status"));
                        } catch (Exception e) {
                            // ignore
                        }
                    }
                    // Resetting after each blank line stops one event's type or data leaking into
                    // the next.
                    eventType = null;
                    eventData = new StringBuilder();
                }
            }
        } finally {
            if (reader != null) {
                try { reader.close(); } catch (Exception e) {}
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
        
        return completedEvents;
    }

    /**
     * Builds one Stream per non-empty playlist in each completed event, labelled with the event's
     * source id. An exception inside one event drops that event's remaining entries, but streams
     * already added stay in the list.
     */
    @Override
    public List<Stream> getStreams(SearchQuery query) {
        List<Stream> streams = new ArrayList<>();
        
        try {
            String apiUrl = buildApiUrl(query);
            Logger.d(TAG, "Requesting streams from: " + apiUrl);
            
            List<JSONObject> events = parseSSEResponse(apiUrl);
            
            for (JSONObject event : events) {
                try {
                    // The source id feeds the provider label, the name and the quality guess.
                    String sourceId = event.optString("sourceId", "Unknown");
                    JSONArray streamArray = event.optJSONArray("stream");
                    
                    if (streamArray == null || streamArray.length() == 0) {
                        continue;
                    }
                    
                    for (int i = 0; i < streamArray.length(); i++) {
                        JSONObject streamObj = streamArray.getJSONObject(i);
                        // A missing type counts as "hls", which then gets the 1080p label.
                        String type = streamObj.optString("type", "hls");
                        String playlist = streamObj.optString("playlist", "");
                        
                        if (playlist.isEmpty()) continue;
                        
                        Stream stream = new Stream();
                        stream.setUrl(playlist);
                        stream.setProvider(getName() + " - " + sourceId);
                        stream.setStreamType(type);
                        
                        // Example: source "embed2" with type "mp4" gives 720p, and the name
                        // becomes "720p - embed2".
                        String quality = determineQuality(sourceId, type);
                        stream.setQuality(quality);
                        stream.setName(quality + " - " + sourceId);
                        stream.setTitle(query.getTitle());
                        
                        // Every header is copied into a new map; a value that getString cannot
                        // read as a string throws and ends this event's loop.
                        JSONObject headersJson = streamObj.optJSONObject("headers");
                        if (headersJson != null && headersJson.length() > 0) {
                            Map<String, String> headers = new HashMap<>();
                            JSONArray names = headersJson.names();
                            if (names != null) {
                                for (int j = 0; j < names.length(); j++) {
                                    String key = names.getString(j);
                                    headers.put(key, headersJson.getString(key));
                                }
                            }
                            stream.setHeaders(headers);
                        }
                        
                        JSONArray captionsArray = streamObj.optJSONArray("captions");
                        if (captionsArray != null && captionsArray.length() > 0) {
                            List<Subtitle> subtitles = new ArrayList<>();
                            // Captions without a URL are skipped, and the label stays null. setUrl
                            // first guesses the MIME type from the URL, then setMimeType
                            // overwrites it with the declared type, so the declared type always
                            // wins. A missing type counts as srt.
                            for (int j = 0; j < captionsArray.length(); j++) {
                                JSONObject captionObj = captionsArray.getJSONObject(j);
                                String lang = captionObj.optString("language", "unknown");
                                String subType = captionObj.optString("type", "srt");
                                String subUrl = captionObj.optString("url", "");
                                
                                if (!subUrl.isEmpty()) {
                                    Subtitle subtitle = new Subtitle();
                                    subtitle.setLanguage(lang);
                                    subtitle.setUrl(subUrl);
                                    subtitle.setMimeType(convertToMimeType(subType));
                                    subtitles.add(subtitle);
                                }
                            }
                            stream.setSubtitles(subtitles);
                        }
                        
                        streams.add(stream);
                        Logger.d(TAG, "Added stream: " + sourceId + " - " + quality + " (" + type + ")");
                    }
                } catch (Exception e) {
                    Logger.e(TAG, "Error processing stream event: " + e.getMessage());
                }
            }
            
            Logger.d(TAG, "Total streams extracted: " + streams.size());
            
        } catch (Exception e) {
            Logger.e(TAG, "Error getting streams: " + e.getMessage(), e);
        }
        
        return streams;
    }
    
    /**
     * HLS is labelled 1080p whatever the source. MP4 is labelled by source id, ignoring case, e.g.
     * "FlixHQ" gives 1080p and "catflix" gives 720p. Any other type or unknown source gives "HD".
     */
    private String determineQuality(String sourceId, String type) {
        if ("hls".equalsIgnoreCase(type)) {
            return "1080p";
        }
        if ("mp4".equalsIgnoreCase(type)) {
            String lower = sourceId.toLowerCase();
            switch (lower) {
                case "flixhq":
                case "soapyto":
                    return "1080p";
                case "embed2":
                case "catflix":
                    return "720p";
                default:
                    return "HD";
            }
        }
        return "HD";
    }
    
    /**
     * Same table as Subtitle's extension check, but keyed on the caption's declared type; null or
     * unknown types give text/vtt.
     */
    private String convertToMimeType(String type) {
        if (type == null) return "text/vtt";
        
        switch (type.toLowerCase()) {
            case "srt":
                return "application/x-subrip";
            case "ass":
            case "ssa":
                return "text/x-ssa";
            case "vtt":
                return "text/vtt";
            case "ttml":
                return "application/ttml+xml";
            default:
                return "text/vtt";
        }
    }
}
