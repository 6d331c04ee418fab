// Stand-in for the app's update server (updates.example): /v/version.json answers with the
// Version, Changelog and UpdateURL of stubs/data/version.json.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;

class UpdatesStub implements HttpHandler {
    @Override
    public void handle(HttpExchange exchange) throws IOException {
        if (exchange.getRequestURI().getPath().equals("/v/version.json")) {
            Stub.sendJson(exchange, 200, Stub.data("version.json"));
        } else {
            Stub.send(exchange, 404, "text/plain", "not found");
        }
    }
}
