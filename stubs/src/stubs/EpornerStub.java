// Stand-in for the Eporner video API (eporner.example): GET /api/v2/video/sources/?id=<video id>
// answers {"id","title","sources":[{"quality","url"}]} with an mp4 of each of QUALITIES for a video
// of catalogue.json's "adult" list, else 404.
package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;

class EpornerStub implements HttpHandler {
    private static final String[] QUALITIES = {"1080p", "720p", "480p"};

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String id = Stub.params(exchange).get("id");
        JsonObject video = exchange.getRequestURI().getPath().equals("/api/v2/video/sources/")
                ? Catalogue.find("adult", "id", id) : null;
        if (video == null) {
            Stub.sendJson(exchange, 404, "{\"error\":\"video not found\"}");
            return;
        }
        JsonArray sources = new JsonArray();
        for (String quality : QUALITIES) {
            JsonObject source = new JsonObject();
            source.addProperty("quality", quality);
            source.addProperty("url", Catalogue.media("eporner", id + "/" + quality + ".mp4"));
            sources.add(source);
        }
        video.add("sources", sources);
        Stub.sendJson(exchange, 200, video);
    }
}
