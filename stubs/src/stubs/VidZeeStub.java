// Stand-in for the VidZee server API (vidzee.example): GET /api/server?id=<tmdbId> for a movie,
// or with &ss=<season>&ep=<episode> for a tv episode, asked from a vidzee.example page
// (Referer), answers {"url":[{"lang","link","type","name"}],"tracks":[{"lang","url"}]} for a
// catalogue.json title: an English and a Hindi HLS playlist and English subtitles. Other titles
// get 404, requests from other pages 403.
package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.Map;

class VidZeeStub implements HttpHandler {
    @Override
    public void handle(HttpExchange exchange) throws IOException {
        if (!Sources.fromHost(exchange, "vidzee.example")) {
            Stub.sendJson(exchange, 403, "{\"error\":\"forbidden\"}");
            return;
        }
        Map<String, String> p = Stub.params(exchange);
        String key = exchange.getRequestURI().getPath().equals("/api/server")
                ? Sources.key(p.containsKey("ss"), p.get("id"), null, p.get("ss"), p.get("ep")) : null;
        if (key == null) {
            Stub.sendJson(exchange, 404, "{\"error\":\"not found\"}");
            return;
        }
        JsonArray urls = new JsonArray();
        urls.add(source("English", "Glory", Catalogue.media("vidzee", key + "/en/playlist.m3u8")));
        urls.add(source("Hindi", "Nflix", Catalogue.media("vidzee", key + "/hi/playlist.m3u8")));
        JsonObject track = new JsonObject();
        track.addProperty("lang", "English");
        track.addProperty("url", Catalogue.media("vidzee", key + "/en.srt"));
        JsonArray tracks = new JsonArray();
        tracks.add(track);
        JsonObject reply = new JsonObject();
        reply.add("url", urls);
        reply.add("tracks", tracks);
        Stub.sendJson(exchange, 200, reply);
    }

    private static JsonObject source(String lang, String name, String link) {
        JsonObject source = new JsonObject();
        source.addProperty("lang", lang);
        source.addProperty("link", link);
        source.addProperty("type", "hls");
        source.addProperty("name", name);
        return source;
    }
}
