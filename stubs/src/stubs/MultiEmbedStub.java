// Stand-in for the MultiEmbed player (multiembed.mov) and its source host (streamingnow.mov), in
// the five steps a client takes: the player page (a session cookie and the play URL), the play
// URL (a token for that session), response.php (the token's server list), playvideo.php (a
// server's iframe) and the iframe page (file:"…m3u8"). Titles come from catalogue.json: a movie
// by IMDb id, a tv episode by TMDB id with tmdb=1&s=&e=.
package stubs;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

class MultiEmbedStub implements HttpHandler {
    /** Session cookie → title key, and token → title key. */
    private final Map<String, String> sessions = new ConcurrentHashMap<>();
    private final Map<String, String> tokens = new ConcurrentHashMap<>();

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String host = exchange.getRequestHeaders().getFirst("Host").replaceFirst(":\\d+$", "");
        String path = exchange.getRequestURI().getPath();
        Map<String, String> p = Stub.params(exchange);
        String body = null;
        if (host.equals("multiembed.mov")) {
            body = player(exchange, p);
        } else if (path.equals("/") && p.containsKey("play")) {
            String key = sessions.get(p.get("play"));
            String cookie = String.valueOf(exchange.getRequestHeaders().getFirst("Cookie"));
            if (key != null && cookie.contains("PHPSESSID=" + p.get("play")) && !p.getOrDefault("button-click", "").isEmpty()) {
                String token = UUID.randomUUID().toString().replace("-", "");
                tokens.put(token, key);
                body = "<script>load_sources(\"" + token + "\");</script>";
            }
        } else if (path.equals("/response.php") && tokens.containsKey(p.getOrDefault("token", ""))) {
            String id = tokens.get(p.get("token"));
            body = "<ul><li data-id=\"" + id + "\" data-server=\"7\">VIPStream-A</li>"
                    + "<li data-id=\"" + id + "\" data-server=\"9\">VIPStream-S</li>"
                    + "<li data-id=\"" + id + "\" data-server=\"3\">Upcloud</li></ul>";
        } else if (path.equals("/playvideo.php") && String.valueOf(tokens.get(p.getOrDefault("token", ""))).equals(p.get("video_id"))) {
            body = "<iframe class=\"source-frame show\" src=\"https://streamingnow.mov/source/" + p.get("server_id")
                    + "/" + p.get("video_id") + "\"></iframe>";
        } else if (path.matches("/source/\\d+/[\\w-]+")) {
            String[] parts = path.split("/");
            body = "<script>var player = new Playerjs({id:\"player\", file:\""
                    + Catalogue.media("multiembed", parts[3] + "/" + parts[2] + ".m3u8") + "\"});</script>";
        }
        if (body == null) {
            Stub.send(exchange, 404, "text/html", "not found");
        } else {
            Stub.send(exchange, 200, "text/html", body);
        }
    }

    /** Step 1: the player page of a catalogue title, with a new session. */
    private String player(HttpExchange exchange, Map<String, String> p) throws IOException {
        boolean tv = "1".equals(p.get("tmdb"));
        JsonObject title = Catalogue.find(tv ? "tv" : "movies", tv ? "tmdbId" : "imdbId", p.get("video_id"));
        if (title == null || tv && !Catalogue.hasEpisode(title, p.get("s"), p.get("e"))) return null;
        String key = title.get("tmdbId").getAsString() + (tv ? "-s" + p.get("s") + "e" + p.get("e") : "");
        String session = UUID.randomUUID().toString().replace("-", "");
        sessions.put(session, key);
        exchange.getResponseHeaders().add("Set-Cookie", "PHPSESSID=" + session + "; path=/; HttpOnly");
        return "<html><script>var w=btoa(\"https://streamingnow.mov/?play=" + session + "\");</script></html>";
    }
}
