// Stand-in for the PrimeSrc API (primesrc.example), in its two steps: GET
// /api/v1/s?type=movie&tmdb=<id> or ?type=tv&tmdb=<id>&season=<s>&episode=<e> lists the servers
// holding a catalogue.json title, {"servers":[{"name","key"}]} with a new key for each; GET
// /api/v1/l?key=<key> answers that server's file, {"link"}. Unknown titles and keys get 404.
package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

class PrimeSrcStub implements HttpHandler {
    private static final String[] SERVERS = {"Filelions", "Streamtape"};

    /** Key handed out → the link it stands for. */
    private final Map<String, String> links = new ConcurrentHashMap<>();

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> p = Stub.params(exchange);
        if (path.equals("/api/v1/l") && links.containsKey(p.getOrDefault("key", ""))) {
            JsonObject reply = new JsonObject();
            reply.addProperty("link", links.get(p.get("key")));
            Stub.sendJson(exchange, 200, reply);
            return;
        }
        boolean tv = "tv".equals(p.get("type"));
        String key = path.equals("/api/v1/s") && (tv || "movie".equals(p.get("type")))
                ? Sources.key(tv, p.get("tmdb"), null, p.get("season"), p.get("episode")) : null;
        if (key == null) {
            Stub.sendJson(exchange, 404, "{\"error\":\"not found\"}");
            return;
        }
        JsonArray servers = new JsonArray();
        for (String name : SERVERS) {
            String serverKey = UUID.randomUUID().toString().replace("-", "");
            links.put(serverKey, Catalogue.media("primesrc", key + "/" + name.toLowerCase() + ".mp4"));
            JsonObject server = new JsonObject();
            server.addProperty("name", name);
            server.addProperty("key", serverKey);
            servers.add(server);
        }
        JsonObject reply = new JsonObject();
        reply.add("servers", servers);
        Stub.sendJson(exchange, 200, reply);
    }
}
