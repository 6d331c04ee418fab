// Stand-in for the 4KHDHub file API (4khdhub.example): GET /api/files?type=movie&tmdb=<id> or
// ?type=tv&tmdb=<id>&season=<s> answers {"title","files":[{"name","size","quality","episode",
// "links":[{"host","url"}]}]} for a catalogue.json title (or season): each release file
// (Sources.releases) with a pixeldrain /u/ link and a direct one. Others get 404.
package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.List;
import java.util.Map;

class FourKHDHubStub implements HttpHandler {
    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> p = Stub.params(exchange);
        boolean tv = "tv".equals(p.get("type"));
        JsonObject title = exchange.getRequestURI().getPath().equals("/api/files") && (tv || "movie".equals(p.get("type")))
                ? Catalogue.find(tv ? "tv" : "movies", "tmdbId", p.get("tmdb")) : null;
        List<Sources.Release> releases = title == null ? null : Sources.releases(title, tv ? Catalogue.number(p.get("season")) : 1);
        if (releases == null || releases.isEmpty()) {
            Stub.sendJson(exchange, 404, "{\"error\":\"no files\"}");
            return;
        }
        JsonArray files = new JsonArray();
        for (Sources.Release release : releases) {
            JsonArray links = new JsonArray();
            links.add(link("pixeldrain", release.pixeldrain()));
            links.add(link("direct", Catalogue.media("4khdhub", release.file)));
            JsonObject file = new JsonObject();
            file.addProperty("name", release.file);
            file.addProperty("size", release.size);
            file.addProperty("quality", release.quality);
            file.addProperty("episode", release.episode);
            file.add("links", links);
            files.add(file);
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("title", title.get("title").getAsString());
        reply.add("files", files);
        Stub.sendJson(exchange, 200, reply);
    }

    private static JsonObject link(String host, String url) {
        JsonObject link = new JsonObject();
        link.addProperty("host", host);
        link.addProperty("url", url);
        return link;
    }
}
