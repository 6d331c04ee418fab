// Stand-in for the FMovies scrape API (fmovies4u.com): GET /api/scrape?type=movie|show&tmdbId=…
// &imdbId=…[&season=…&episode=…]&sourceOrder=a,b answers with server-sent events: an "update" for
// each source of sourceOrder, then a "completed" one with its stream for each of SOURCES, for a
// title (and, for a show, an episode) of catalogue.json; any other title gets a 404.
package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.Map;

class FMoviesStub implements HttpHandler {
    /** The sources that hold every catalogue title, and the stream type each serves. */
    private static final Map<String, String> SOURCES = Map.of("flixhq", "hls", "catflix", "mp4");

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> p = Stub.params(exchange);
        boolean show = "show".equals(p.get("type"));
        if (!exchange.getRequestURI().getPath().equals("/api/scrape") || !show && !"movie".equals(p.get("type"))) {
            Stub.sendJson(exchange, 400, "{\"error\":\"bad request\"}");
            return;
        }
        JsonObject title = Catalogue.title(show ? "tv" : "movies", p.get("tmdbId"), p.get("imdbId"));
        String key = title == null ? null : title.get("tmdbId").getAsString();
        if (show && title != null) {
            key = Catalogue.hasEpisode(title, p.get("season"), p.get("episode"))
                    ? key + "/s" + p.get("season") + "e" + p.get("episode") : null;
        }
        if (key == null) {
            Stub.sendJson(exchange, 404, "{\"error\":\"title not found\"}");
            return;
        }
        StringBuilder events = new StringBuilder();
        for (String source : p.getOrDefault("sourceOrder", "").split(",")) {
            String type = SOURCES.get(source);
            boolean found = type != null;
            event(events, "update", "{\"sourceId\":\"" + source + "\",\"status\":\"" + (found ? "found" : "notfound") + "\"}");
            if (!found) continue;
            JsonObject stream = new JsonObject();
            stream.addProperty("type", type);
            stream.addProperty("playlist", Catalogue.media("fmovies", key + "/" + source + ("hls".equals(type) ? ".m3u8" : ".mp4")));
            if ("hls".equals(type)) {
                JsonObject headers = new JsonObject();
                headers.addProperty("Referer", "https://fmovies4u.com/");
                headers.addProperty("Origin", "https://fmovies4u.com");
                stream.add("headers", headers);
                JsonObject caption = new JsonObject();
                caption.addProperty("language", "English");
                caption.addProperty("type", "vtt");
                caption.addProperty("url", Catalogue.media("fmovies", key + "/en.vtt"));
                JsonArray captions = new JsonArray();
                captions.add(caption);
                stream.add("captions", captions);
            }
            JsonObject completed = new JsonObject();
            completed.addProperty("sourceId", source);
            JsonArray streams = new JsonArray();
            streams.add(stream);
            completed.add("stream", streams);
            event(events, "completed", completed.toString());
        }
        Stub.send(exchange, 200, "text/event-stream", events.toString());
    }

    private static void event(StringBuilder events, String type, String data) {
        events.append("event: ").append(type).append("\ndata: ").append(data).append("\n\n");
    }
}
