// Stand-in for the IPTV services the panel lists (the urlx hosts), a sign-in service:
// /player_api.php?username&password answers {"user_info":{"auth":1|0,"message":…}} from the host's
// user list in stubs/data/iptv.json, or the host's "http_status" (e.g. 401) when its data sets one.
package stubs;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.Map;

class IptvStub implements HttpHandler {
    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String host = exchange.getRequestHeaders().getFirst("Host").replaceFirst(":\\d+$", "");
        JsonObject server = Stub.json("iptv.json").getAsJsonObject().getAsJsonObject(host);
        if (server == null || !exchange.getRequestURI().getPath().equals("/player_api.php")) {
            Stub.send(exchange, 404, "text/plain", "not found");
            return;
        }
        if (server.has("http_status")) {
            Stub.send(exchange, server.get("http_status").getAsInt(), "text/plain", "refused");
            return;
        }
        Map<String, String> params = Stub.params(exchange);
        JsonObject info = new JsonObject();
        info.addProperty("auth", 0);
        for (JsonElement user : server.getAsJsonArray("users")) {
            JsonObject u = user.getAsJsonObject();
            if (u.get("username").getAsString().equals(params.get("username"))
                    && u.get("password").getAsString().equals(params.get("password"))) {
                info.addProperty("auth", 1);
                info.addProperty("username", params.get("username"));
                info.addProperty("status", u.get("status").getAsString());
                info.addProperty("message", "Welcome, " + params.get("username"));
            }
        }
        // Only user_info is returned, whereas a real player_api.php sign-in reply also carries
        // server_info.
        JsonObject reply = new JsonObject();
        reply.add("user_info", info);
        Stub.sendJson(exchange, 200, reply);
    }
}
