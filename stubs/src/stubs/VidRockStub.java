// Stand-in for the VidRock stream API (vidrock.example): GET
// /api/stream?type=movie&id=<tmdbId> or ?type=tv&id=<tmdbId>&s=<season>&e=<episode>, asked from a
// vidrock.example page (Origin or Referer), answers an object keyed by server name, each
// {"url","language"}, for a catalogue.json title: Astra serves an HLS playlist, Orion an MP4.
// Other titles get 404, requests from other pages 403.
package stubs;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.Map;

class VidRockStub implements HttpHandler {
    @Override
    public void handle(HttpExchange exchange) throws IOException {
        if (!Sources.fromHost(exchange, "vidrock.example")) {
            Stub.sendJson(exchange, 403, "{\"error\":\"forbidden\"}");
            return;
        }
        Map<String, String> p = Stub.params(exchange);
        boolean tv = "tv".equals(p.get("type"));
        String key = exchange.getRequestURI().getPath().equals("/api/stream") && (tv || "movie".equals(p.get("type")))
                ? Sources.key(tv, p.get("id"), null, p.get("s"), p.get("e")) : null;
        if (key == null) {
            Stub.sendJson(exchange, 404, "{\"error\":\"no sources\"}");
            return;
        }
        JsonObject reply = new JsonObject();
        reply.add("Astra", server(Catalogue.media("vidrock", key + "/astra/index.m3u8")));
        reply.add("Orion", server(Catalogue.media("vidrock", key + "/orion.mp4")));
        Stub.sendJson(exchange, 200, reply);
    }

    private static JsonObject server(String url) {
        JsonObject server = new JsonObject();
        server.addProperty("url", url);
        server.addProperty("language", "English");
        return server;
    }
}
