// Stand-in for the HiAnime episode API (hianime.example):
// GET /api/v2/hianime/episode/sources?animeEpisodeId=<id>?ep=<n>&category=sub|dub answers
// {"status":200,"data":{"headers":{…},"sources":[{"url","type"}],"tracks":[{"file","label","kind"}]}}
// for an episode of an anime in catalogue.json, else {"status":404,…}.
package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.Map;

class HiAnimeStub implements HttpHandler {
    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> p = Stub.params(exchange);
        String episodeId = p.get("animeEpisodeId");
        String category = p.getOrDefault("category", "sub");
        if (!exchange.getRequestURI().getPath().equals("/api/v2/hianime/episode/sources")
                || Catalogue.animeOfEpisode(episodeId) == null || !category.matches("sub|dub")) {
            Stub.sendJson(exchange, 404, "{\"status\":404,\"message\":\"episode not found\"}");
            return;
        }
        String path = episodeId.replace("?ep=", "/ep-") + "/";
        JsonObject data = new JsonObject();
        JsonObject headers = new JsonObject();
        headers.addProperty("Referer", "https://hianime.example/");
        data.add("headers", headers);
        JsonObject source = new JsonObject();
        source.addProperty("url", Catalogue.media("hianime", path + category + ".m3u8"));
        source.addProperty("type", "hls");
        JsonArray sources = new JsonArray();
        sources.add(source);
        data.add("sources", sources);
        JsonArray tracks = new JsonArray();
        tracks.add(track(Catalogue.media("hianime", path + "en.vtt"), "English", "captions"));
        tracks.add(track(Catalogue.media("hianime", path + "thumbnails.vtt"), null, "thumbnails"));
        data.add("tracks", tracks);
        JsonObject reply = new JsonObject();
        reply.addProperty("status", 200);
        reply.add("data", data);
        Stub.sendJson(exchange, 200, reply);
    }

    private static JsonObject track(String file, String label, String kind) {
        JsonObject track = new JsonObject();
        track.addProperty("file", file);
        track.addProperty("label", label);
        track.addProperty("kind", kind);
        return track;
    }
}
