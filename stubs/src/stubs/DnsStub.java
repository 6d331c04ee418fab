// Stand-in for the DNS-over-HTTPS server of com.valnemex.internal.PrimaryResolver (dns.example):
// GET /resolve?name=N&type=A|AAAA answers, in the JSON form, the addresses of that type that
// stubs/data/dns.json lists for N, or Status 3 (no such name) when it lists none for N.
package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.Locale;
import java.util.Map;

class DnsStub implements HttpHandler {
    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> params = Stub.params(exchange);
        String name = params.getOrDefault("name", "").toLowerCase(Locale.ROOT).replaceFirst("\\.$", "");
        String type = params.getOrDefault("type", "A").toUpperCase(Locale.ROOT);
        if (!exchange.getRequestURI().getPath().equals("/resolve") || name.isEmpty()
                || !type.equals("A") && !type.equals("AAAA")) {
            Stub.sendJson(exchange, 400, "{\"Status\":1}");
            return;
        }
        JsonElement listed = Stub.json("dns.json").getAsJsonObject().get(name);
        // Only Status and, when there are any, Answer are sent; a real JSON DNS-over-HTTPS
        // resolver also sends Question and flag fields such as RD and RA.
        JsonObject reply = new JsonObject();
        reply.addProperty("Status", listed == null ? 3 : 0);
        JsonArray answers = new JsonArray();
        for (JsonElement address : listed == null ? new JsonArray() : listed.getAsJsonArray()) {
            if (address.getAsString().contains(":") == type.equals("AAAA")) {
                JsonObject answer = new JsonObject();
                answer.addProperty("name", name + ".");
                answer.addProperty("type", type.equals("A") ? 1 : 28);
                // The TTL is fixed at 300 for every answer, unlike a real resolver, which reports
                // each record's own remaining TTL.
                answer.addProperty("TTL", 300);
                answer.add("data", address);
                answers.add(answer);
            }
        }
        if (answers.size() > 0) {
            reply.add("Answer", answers);
        }
        Stub.sendJson(exchange, 200, reply.toString());
    }
}
