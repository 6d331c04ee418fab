// Stand-in for Premiumize (www.premiumize.me/api). Every call names its customer by the apikey
// query parameter, checked against stubs/data/premiumize.json: account/info, transfer/create from a
// magnet, transfer/list, folder/list and transfer/directdl. A magnet whose torrent the data, or the
// Torrentio stand-in's releases (Catalogue.torrent), hold as cached finishes at once: one file
// becomes a file_id, several a folder_id; others stay queued. folder/list and directdl answer with
// the links of that transfer's files. Replies carry status "success" or "error" with a message, as
// the service does.
package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class PremiumizeStub implements HttpHandler {
    private static final String LINKS = "https://dl.premiumize.example/";
    private static final String STREAMS = "https://stream.premiumize.example/";
    private static final Pattern BTIH = Pattern.compile("xt=urn:btih:([0-9a-fA-F]{40})");

    private final SecureRandom random = new SecureRandom();
    private final Map<String, Transfer> transfers = new LinkedHashMap<>();

    private static final class Transfer {
        String id;
        String owner;
        String name;
        String status;
        String itemId;
        JsonObject torrent;
    }

    @Override
    public synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> params = Stub.params(exchange);
        JsonObject data = Stub.json("premiumize.json").getAsJsonObject();
        JsonObject customer = find(data.getAsJsonArray("customers"), "apikey", params.get("apikey"));
        if (customer == null) {
            error(exchange, "Not logged in: unknown API key.");
            return;
        }
        String owner = customer.get("customer_id").getAsString();
        JsonObject reply = new JsonObject();
        reply.addProperty("status", "success");
        if (path.equals("/api/account/info")) {
            for (String key : new String[] {"customer_id", "premium_until", "limit_used", "space_used"}) {
                reply.add(key, customer.get(key));
            }
        } else if (path.equals("/api/transfer/create")) {
            Matcher magnet = BTIH.matcher(String.valueOf(params.get("src")));
            if (!magnet.find()) {
                error(exchange, "Invalid src: not a magnet link.");
                return;
            }
            Transfer transfer = new Transfer();
            transfer.id = token();
            transfer.owner = owner;
            transfer.torrent = find(data.getAsJsonArray("torrents"), "hash", magnet.group(1).toLowerCase());
            if (transfer.torrent == null) transfer.torrent = Catalogue.torrent(magnet.group(1).toLowerCase(), "size");
            transfer.name = transfer.torrent == null ? magnet.group(1) : transfer.torrent.get("name").getAsString();
            // A transfer that is not cached stays queued for good in this stub, while the real
            // service moves it on through downloading to finished, so polling transfer/list never
            // sees such a transfer finish here.
            transfer.status = "queued";
            if (transfer.torrent != null && transfer.torrent.get("cached").getAsBoolean()) {
                transfer.status = "finished";
                transfer.itemId = token();
            }
            transfers.put(transfer.id, transfer);
            reply.addProperty("id", transfer.id);
            reply.addProperty("name", transfer.name);
            reply.addProperty("type", "torrent");
        } else if (path.equals("/api/transfer/list")) {
            JsonArray list = new JsonArray();
            for (Transfer transfer : transfers.values()) {
                if (!transfer.owner.equals(owner)) continue;
                // List items here carry only id, name, status, file_id and folder_id, while the
                // real transfer/list also reports fields such as progress, message and src.
                JsonObject item = new JsonObject();
                item.addProperty("id", transfer.id);
                item.addProperty("name", transfer.name);
                item.addProperty("status", transfer.status);
                boolean single = transfer.torrent != null && transfer.torrent.getAsJsonArray("files").size() == 1;
                item.addProperty("file_id", single ? transfer.itemId : null);
                item.addProperty("folder_id", single ? null : transfer.itemId);
                list.add(item);
            }
            reply.add("transfers", list);
        } else if (path.equals("/api/folder/list") || path.equals("/api/transfer/directdl")) {
            boolean folder = path.equals("/api/folder/list");
            Transfer transfer = null;
            for (Transfer t : transfers.values()) {
                if (t.owner.equals(owner) && t.itemId != null && t.itemId.equals(params.get(folder ? "id" : "src"))) {
                    transfer = t;
                }
            }
            if (transfer == null) {
                error(exchange, folder ? "Folder not found." : "Item not found.");
                return;
            }
            reply.add("content", files(transfer, folder));
        } else {
            // Every other endpoint, transfer/delete among them, gets this error here, though the
            // real API serves it.
            error(exchange, "Unknown endpoint.");
            return;
        }
        Stub.sendJson(exchange, 200, reply);
    }

    /** The transfer's files with their links: folder/list items or directdl content. */
    private static JsonArray files(Transfer transfer, boolean folder) {
        JsonArray content = new JsonArray();
        for (JsonElement element : transfer.torrent.getAsJsonArray("files")) {
            JsonObject file = element.getAsJsonObject();
            String path = file.get("path").getAsString();
            String name = path.substring(path.lastIndexOf('/') + 1);
            boolean transcoded = file.has("transcoded") && file.get("transcoded").getAsBoolean();
            JsonObject item = new JsonObject();
            if (folder) {
                item.addProperty("type", "file");
                item.addProperty("name", name);
            } else {
                item.addProperty("path", path);
                item.addProperty("transcode_status", transcoded ? "finished" : "not_applicable");
            }
            item.add("size", file.get("size"));
            item.addProperty("link", LINKS + transfer.id + "/" + name);
            item.addProperty("stream_link", transcoded ? STREAMS + transfer.id + "/" + name.replaceFirst("\\.[^.]+$", ".mp4") : null);
            content.add(item);
        }
        return content;
    }

    private static JsonObject find(JsonArray items, String key, String value) {
        for (JsonElement item : items) {
            if (item.getAsJsonObject().get(key).getAsString().equals(value)) return item.getAsJsonObject();
        }
        return null;
    }

    private static void error(HttpExchange exchange, String message) throws IOException {
        JsonObject reply = new JsonObject();
        reply.addProperty("status", "error");
        reply.addProperty("message", message);
        Stub.sendJson(exchange, 200, reply);
    }

    private String token() {
        String alphabet = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
        StringBuilder token = new StringBuilder();
        for (int i = 0; i < 22; i++) token.append(alphabet.charAt(random.nextInt(alphabet.length())));
        return token.toString();
    }
}
