// Stand-in for the live TV sources (see README), all answered from stubs/data/livetv.json:
// TV Now (tvnow.to/api/channels, tvnow.to/api/pk/<pk_id>), CDN Live's channel list
// (api.cdn-live.tv/api/v1/channels/) and player pages (cdn-live.tv/player/?name=<slug>, which carry
// the channel's playlist URL in the packed-script form the app reads), the Pluto TV and IPTV Org M3U
// playlists (playlists.example/plutotv_us.m3u8, iptv-org.github.io/iptv/index.m3u) and DDL
// (ddl.example/channels, ddl.example/links/<id>). Streams are served by MediaStub.
package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;

class LiveTvStub implements HttpHandler {
    private static final String CHARSET = "abcdefghij";

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        JsonObject data = Stub.json("livetv.json").getAsJsonObject();
        String host = String.valueOf(exchange.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "");
        String path = exchange.getRequestURI().getPath();
        String last = path.substring(path.lastIndexOf('/') + 1);
        if (host.equals("tvnow.to") && path.equals("/api/channels")) {
            JsonArray channels = new JsonArray();
            for (JsonElement channel : data.getAsJsonArray("tvnow")) {
                JsonObject listed = channel.getAsJsonObject().deepCopy();
                listed.remove("links");
                channels.add(listed);
            }
            JsonObject body = new JsonObject();
            body.add("channels", channels);
            Stub.sendJson(exchange, 200, body);
        } else if (host.equals("tvnow.to") && path.startsWith("/api/pk/")) {
            JsonObject channel = find(data.getAsJsonArray("tvnow"), "pk_id", last);
            if (channel == null) {
                Stub.sendJson(exchange, 404, "{\"error\":\"no such channel\"}");
                return;
            }
            JsonObject body = new JsonObject();
            body.add("links", channel.get("links"));
            Stub.sendJson(exchange, 200, body);
        } else if (host.equals("api.cdn-live.tv") && path.equals("/api/v1/channels/")) {
            JsonArray channels = new JsonArray();
            for (JsonElement element : data.getAsJsonArray("cdnlive")) {
                JsonObject channel = element.getAsJsonObject();
                JsonObject listed = new JsonObject();
                listed.add("name", channel.get("name"));
                listed.add("image", channel.get("image"));
                listed.addProperty("url", "https://cdn-live.tv/player/?name=" + channel.get("slug").getAsString());
                listed.add("status", channel.get("status"));
                channels.add(listed);
            }
            JsonObject body = new JsonObject();
            body.addProperty("total_channels", channels.size());
            body.add("channels", channels);
            Stub.sendJson(exchange, 200, body);
        } else if (host.equals("cdn-live.tv") && path.equals("/player/")) {
            JsonObject channel = find(data.getAsJsonArray("cdnlive"), "slug", Stub.params(exchange).get("name"));
            if (channel == null || !"online".equals(channel.get("status").getAsString())) {
                Stub.send(exchange, 404, "text/html", "<html><body>Channel offline</body></html>");
                return;
            }
            String playlist = "https://media.example/cdn-live.tv/" + channel.get("slug").getAsString() + ".m3u8";
            Stub.send(exchange, 200, "text/html", playerPage(playlist, 7, 6));
        } else if (host.equals("playlists.example") && path.equals("/plutotv_us.m3u8")) {
            Stub.send(exchange, 200, "audio/x-mpegurl", m3u(data.getAsJsonArray("pluto")));
        } else if (host.equals("iptv-org.github.io") && path.equals("/iptv/index.m3u")) {
            Stub.send(exchange, 200, "audio/x-mpegurl", m3u(data.getAsJsonArray("iptvorg")));
        } else if (host.equals("ddl.example") && path.equals("/channels")) {
            JsonArray channels = new JsonArray();
            for (JsonElement element : data.getAsJsonArray("ddl")) {
                JsonObject channel = element.getAsJsonObject();
                JsonObject listed = new JsonObject();
                listed.add("title", channel.get("title"));
                listed.addProperty("links", "https://ddl.example/links/" + channel.get("id").getAsString());
                listed.add("logo", channel.get("logo"));
                listed.addProperty("provider", "DDL");
                channels.add(listed);
            }
            Stub.sendJson(exchange, 200, channels);
        } else if (host.equals("ddl.example") && path.startsWith("/links/")) {
            JsonObject channel = find(data.getAsJsonArray("ddl"), "id", last);
            if (channel == null) {
                Stub.sendJson(exchange, 404, "{\"error\":\"no such channel\"}");
                return;
            }
            JsonObject link = new JsonObject();
            link.add("headers", channel.get("headers"));
            link.add("source", channel.get("source"));
            JsonObject body = new JsonObject();
            body.add("data", link);
            Stub.sendJson(exchange, 200, body);
        } else {
            Stub.send(exchange, 404, "text/plain", "not found");
        }
    }

    private static JsonObject find(JsonArray items, String key, String value) {
        for (JsonElement item : items) {
            if (item.getAsJsonObject().get(key).getAsString().equals(value)) return item.getAsJsonObject();
        }
        return null;
    }

    private static String m3u(JsonArray channels) {
        StringBuilder list = new StringBuilder("#EXTM3U\n");
        for (JsonElement element : channels) {
            JsonObject channel = element.getAsJsonObject();
            list.append("#EXTINF:-1 tvg-id=\"").append(channel.get("id").getAsString())
                    .append("\" tvg-logo=\"").append(channel.get("logo").getAsString())
                    .append("\" group-title=\"").append(channel.get("group").getAsString()).append("\",")
                    .append(channel.get("name").getAsString()).append('\n')
                    .append(channel.get("stream").getAsString()).append('\n');
        }
        return list.toString();
    }

    /**
     * A player page whose script packs its text as ("payload",u,"charset",offset,base,r)): each
     * character's code plus offset, written in base with the digits replaced by charset letters,
     * the characters joined by charset[base].
     */
    private static String playerPage(String playlistUrl, int offset, int base) {
        String script = "var player = 1; currentPlaylistUrl = '" + playlistUrl + "'; player.load();";
        StringBuilder payload = new StringBuilder();
        for (int i = 0; i < script.length(); i++) {
            if (i > 0) payload.append(CHARSET.charAt(base));
            for (char digit : Integer.toString(script.charAt(i) + offset, base).toCharArray()) {
                payload.append(CHARSET.charAt(digit - '0'));
            }
        }
        // The function in this page only returns its last argument, 19, and unpacks nothing, so
        // running the page in a browser never yields the playlist; only a client that unpacks the
        // arguments itself finds the URL. A real packed page's function rebuilds the script and
        // runs it.
        return "<html><body><script>eval(function(h,u,n,t,e,r){return r}(\"" + payload + "\",42,\"" + CHARSET
                + "\"," + offset + "," + base + ",19))</script></body></html>";
    }
}
