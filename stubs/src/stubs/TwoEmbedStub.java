// Stand-in for the TwoEmbed player's source API (twoembed.example): GET
// /api/sources/movie/<tmdbId> and /api/sources/tv/<tmdbId>/<season>/<episode>, asked from a
// twoembed.example page (Referer), answer {"sources":[{"file","label"}],"tracks":[{"file","label"}]}
// for a catalogue.json title: an HLS playlist and a 720p MP4, with English and Spanish captions.
// Other titles get 404, requests from other pages 403.
package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class TwoEmbedStub implements HttpHandler {
    private static final Pattern PATH = Pattern.compile("/api/sources/(movie|tv)/(\\d+)(?:/(\\d+)/(\\d+))?");

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        if (!Sources.fromHost(exchange, "twoembed.example")) {
            Stub.sendJson(exchange, 403, "{\"error\":\"embedding not allowed\"}");
            return;
        }
        Matcher m = PATH.matcher(exchange.getRequestURI().getPath());
        String key = m.matches() ? Sources.key(m.group(1).equals("tv"), m.group(2), null, m.group(3), m.group(4)) : null;
        if (key == null) {
            Stub.sendJson(exchange, 404, "{\"error\":\"not found\"}");
            return;
        }
        JsonArray sources = new JsonArray();
        sources.add(file(Catalogue.media("twoembed", key + "/master.m3u8"), "1080p"));
        sources.add(file(Catalogue.media("twoembed", key + "/720p.mp4"), "720p"));
        JsonArray tracks = new JsonArray();
        tracks.add(file(Catalogue.media("twoembed", key + "/en.vtt"), "English"));
        tracks.add(file(Catalogue.media("twoembed", key + "/es.vtt"), "Spanish"));
        JsonObject reply = new JsonObject();
        reply.add("sources", sources);
        reply.add("tracks", tracks);
        Stub.sendJson(exchange, 200, reply);
    }

    private static JsonObject file(String file, String label) {
        JsonObject entry = new JsonObject();
        entry.addProperty("file", file);
        entry.addProperty("label", label);
        return entry;
    }
}
