// Stand-in for Real-Debrid (api.real-debrid.com). Device-code sign-in: oauth/v2/device/code hands
// out a device code and a user code, the /device page lets a user of stubs/data/realdebrid.json
// approve that user code with their password, oauth/v2/device/credentials answers 403 until then,
// and oauth/v2/token trades the approved code (or a refresh token) for tokens. rest/1.0: user,
// torrents (addMagnet, info, selectFiles) and unrestrict/link. Sign-ins are kept per device code,
// tokens per user, torrents per user; a magnet's files come from the data, or from the Torrentio
// stand-in's release of that hash (Catalogue.torrent, cached), and its links once files are
// selected if it is cached. The direct links point at download.real-debrid.example, which MediaStub
// serves.
package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.security.SecureRandom;
import java.time.Instant;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class RealDebridStub implements HttpHandler {
    private static final String API = "https://api.real-debrid.com";
    private static final String LINKS = "https://real-debrid.example/d/";
    private static final String DOWNLOADS = "https://download.real-debrid.example/d/";
    private static final String GRANT = "http://oauth.net/grant_type/device/1.0";
    private static final Pattern BTIH = Pattern.compile("xt=urn:btih:([0-9a-fA-F]{40})");

    private final SecureRandom random = new SecureRandom();
    private final Map<String, Device> devices = new HashMap<>();
    private final Map<String, Device> refreshTokens = new HashMap<>();
    /**
     * Access tokens map straight to a user and are never expired or revoked in this stub, even
     * though the token reply states expires_in, whereas the real service rejects an access token
     * once that time has passed.
     */
    private final Map<String, String> accessTokens = new HashMap<>();
    private final Map<String, Torrent> torrents = new HashMap<>();

    private static final class Device {
        String userCode;
        String user;
        String clientId;
        String clientSecret;
    }

    private static final class Torrent {
        String id;
        String owner;
        String hash;
        JsonObject data;
        String status;
        TreeSet<Integer> selected = new TreeSet<>();
    }

    @Override
    public synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> params = Stub.params(exchange);
        JsonObject data = Stub.json("realdebrid.json").getAsJsonObject();
        if (path.equals("/device")) {
            devicePage(exchange, params, data);
        } else if (path.startsWith("/oauth/v2/")) {
            oauth(exchange, path.substring("/oauth/v2/".length()), params, data);
        } else if (path.startsWith("/rest/1.0/")) {
            String auth = exchange.getRequestHeaders().getFirst("Authorization");
            String user = auth == null ? null : accessTokens.get(auth.replaceFirst("^Bearer ", ""));
            JsonObject account = user == null ? null : find(data.getAsJsonArray("users"), "username", user);
            if (account == null) {
                error(exchange, 401, "bad_token", 8);
            } else {
                rest(exchange, path.substring("/rest/1.0/".length()), params, data, account);
            }
        } else {
            error(exchange, 404, "unknown_ressource", 7);
        }
    }

    private void devicePage(HttpExchange exchange, Map<String, String> params, JsonObject data) throws IOException {
        String code = String.valueOf(params.get("code")).replaceAll("[^A-Za-z0-9]", "").toUpperCase();
        if (!exchange.getRequestMethod().equals("POST")) {
            Stub.send(exchange, 200, "text/html", "<form method=post action=/device>Code <input name=code value="
                    + code + "> User <input name=username> Password <input name=password type=password>"
                    + " <button>Allow</button></form>");
            return;
        }
        Device device = devices.values().stream().filter(d -> d.userCode.equals(code)).findFirst().orElse(null);
        JsonObject user = find(data.getAsJsonArray("users"), "username", params.get("username"));
        if (device == null || user == null || !user.get("password").getAsString().equals(params.get("password"))) {
            Stub.send(exchange, 403, "text/html", "Wrong code, user or password.");
            return;
        }
        device.user = user.get("username").getAsString();
        device.clientId = token(16);
        device.clientSecret = token(40);
        Stub.send(exchange, 200, "text/html", "Application allowed.");
    }

    private void oauth(HttpExchange exchange, String call, Map<String, String> params, JsonObject data)
            throws IOException {
        JsonObject reply = new JsonObject();
        if (call.equals("token")) {
            String code = params.get("code");
            Device device = devices.containsKey(code) ? devices.get(code) : refreshTokens.get(code);
            if (device == null || device.user == null || !GRANT.equals(params.get("grant_type"))
                    || !Objects.equals(device.clientId, params.get("client_id"))
                    || !Objects.equals(device.clientSecret, params.get("client_secret"))) {
                error(exchange, 400, "invalid_grant", 9);
                return;
            }
            devices.remove(code);
            refreshTokens.remove(code);
            String access = token(52);
            String refresh = token(52);
            accessTokens.put(access, device.user);
            refreshTokens.put(refresh, device);
            reply.addProperty("access_token", access);
            reply.addProperty("expires_in", data.get("token_expires_in").getAsInt());
            reply.addProperty("token_type", "Bearer");
            reply.addProperty("refresh_token", refresh);
        } else if (!data.get("client_id").getAsString().equals(params.get("client_id"))) {
            error(exchange, 400, "invalid_client", 10);
            return;
        } else if (call.equals("device/code")) {
            Device device = new Device();
            device.userCode = token(8).toUpperCase();
            String deviceCode = token(52);
            // Device codes are kept until a token is issued for them and never time out here,
            // despite the expires_in sent back, whereas the real service stops accepting a device
            // code after that time.
            devices.put(deviceCode, device);
            reply.addProperty("device_code", deviceCode);
            reply.addProperty("user_code", device.userCode);
            reply.add("interval", data.get("interval"));
            reply.add("expires_in", data.get("expires_in"));
            reply.addProperty("verification_url", API + "/device");
            reply.addProperty("direct_verification_url", API + "/device?code=" + device.userCode);
        } else if (call.equals("device/credentials")) {
            Device device = devices.get(params.get("code"));
            if (device == null) {
                error(exchange, 400, "unknown_device_code", 11);
                return;
            }
            if (device.user == null) {
                error(exchange, 403, "authorization_pending", 12);
                return;
            }
            reply.addProperty("client_id", device.clientId);
            reply.addProperty("client_secret", device.clientSecret);
        } else {
            error(exchange, 404, "unknown_ressource", 7);
            return;
        }
        Stub.sendJson(exchange, 200, reply);
    }

    private void rest(HttpExchange exchange, String call, Map<String, String> params, JsonObject data,
                      JsonObject account) throws IOException {
        String user = account.get("username").getAsString();
        String[] parts = call.split("/");
        Torrent torrent = parts.length == 3 ? torrents.get(parts[2]) : null;
        if (torrent != null && !torrent.owner.equals(user)) torrent = null;
        if (call.equals("user")) {
            JsonObject reply = account.deepCopy();
            reply.remove("password");
            long left = Instant.parse(account.get("expiration").getAsString()).getEpochSecond()
                    - Instant.now().getEpochSecond();
            reply.addProperty("premium", Math.max(0, left));
            reply.addProperty("type", left > 0 ? "premium" : "free");
            Stub.sendJson(exchange, 200, reply);
        } else if (call.equals("torrents/addMagnet")) {
            Matcher magnet = BTIH.matcher(String.valueOf(params.get("magnet")));
            if (!magnet.find()) {
                error(exchange, 400, "wrong_parameter", 2);
                return;
            }
            torrent = new Torrent();
            torrent.id = token(13).toUpperCase();
            torrent.owner = user;
            torrent.hash = magnet.group(1).toLowerCase();
            torrent.data = find(data.getAsJsonArray("torrents"), "hash", torrent.hash);
            if (torrent.data == null) torrent.data = Catalogue.torrent(torrent.hash, "bytes");
            torrent.status = torrent.data == null ? "magnet_error" : "waiting_files_selection";
            torrents.put(torrent.id, torrent);
            JsonObject reply = new JsonObject();
            reply.addProperty("id", torrent.id);
            reply.addProperty("uri", API + "/rest/1.0/torrents/info/" + torrent.id);
            Stub.sendJson(exchange, 201, reply);
        } else if (torrent != null && parts[1].equals("info")) {
            Stub.sendJson(exchange, 200, info(torrent));
        } else if (torrent != null && parts[1].equals("selectFiles") && torrent.data != null) {
            int count = torrent.data.getAsJsonArray("files").size();
            TreeSet<Integer> chosen = new TreeSet<>();
            for (String id : String.valueOf(params.get("files")).split(",")) {
                if (id.equals("all")) {
                    for (int i = 1; i <= count; i++) chosen.add(i);
                } else if (id.matches("\\d+") && Integer.parseInt(id) >= 1 && Integer.parseInt(id) <= count) {
                    chosen.add(Integer.parseInt(id));
                } else {
                    error(exchange, 400, "wrong_parameter", 2);
                    return;
                }
            }
            torrent.selected = chosen;
            // A torrent that is not cached stays downloading for good in this stub, so its links
            // never appear, while the real service moves it on to downloaded once the download
            // completes.
            torrent.status = torrent.data.get("cached").getAsBoolean() ? "downloaded" : "downloading";
            Stub.send(exchange, 204, "application/json", "");
        } else if (call.equals("unrestrict/link")) {
            unrestrict(exchange, String.valueOf(params.get("link")), user);
        } else {
            // Calls not handled above, such as the torrents list and torrents/delete, get
            // unknown_ressource here, though the real API serves them.
            error(exchange, 404, "unknown_ressource", 7);
        }
    }

    private JsonObject info(Torrent torrent) {
        // Info carries only these fields here, while the real torrents/info also reports progress,
        // byte totals, host and dates.
        JsonObject reply = new JsonObject();
        reply.addProperty("id", torrent.id);
        reply.addProperty("hash", torrent.hash);
        reply.addProperty("status", torrent.status);
        JsonArray files = new JsonArray();
        JsonArray links = new JsonArray();
        if (torrent.data != null) {
            reply.add("filename", torrent.data.get("filename"));
            JsonArray dataFiles = torrent.data.getAsJsonArray("files");
            for (int i = 1; i <= dataFiles.size(); i++) {
                JsonObject file = dataFiles.get(i - 1).getAsJsonObject().deepCopy();
                file.addProperty("id", i);
                file.addProperty("selected", torrent.selected.contains(i) ? 1 : 0);
                files.add(file);
            }
            if (torrent.status.equals("downloaded")) {
                for (int id : torrent.selected) links.add(LINKS + torrent.id + "/" + id);
            }
        }
        reply.add("files", files);
        reply.add("links", links);
        return reply;
    }

    private void unrestrict(HttpExchange exchange, String link, String user) throws IOException {
        String[] parts = link.startsWith(LINKS) ? link.substring(LINKS.length()).split("/") : new String[0];
        Torrent torrent = parts.length == 2 ? torrents.get(parts[0]) : null;
        if (torrent == null || !torrent.owner.equals(user) || !torrent.status.equals("downloaded")
                || !parts[1].matches("\\d+") || !torrent.selected.contains(Integer.parseInt(parts[1]))) {
            error(exchange, 503, "unavailable_file", 19);
            return;
        }
        JsonObject file = torrent.data.getAsJsonArray("files").get(Integer.parseInt(parts[1]) - 1).getAsJsonObject();
        String path = file.get("path").getAsString();
        String name = path.substring(path.lastIndexOf('/') + 1);
        // The real unrestrict/link reply also carries fields such as mimeType, chunks and
        // streamable, which this stub leaves out.
        JsonObject reply = new JsonObject();
        reply.addProperty("id", token(13).toUpperCase());
        reply.addProperty("filename", name);
        reply.add("filesize", file.get("bytes"));
        reply.addProperty("link", link);
        reply.addProperty("host", "real-debrid.example");
        reply.addProperty("download", DOWNLOADS + torrent.id + parts[1] + "/" + name.replace(" ", "%20"));
        Stub.sendJson(exchange, 200, reply);
    }

    private static JsonObject find(JsonArray items, String key, String value) {
        for (JsonElement item : items) {
            if (item.getAsJsonObject().get(key).getAsString().equals(value)) return item.getAsJsonObject();
        }
        return null;
    }

    private void error(HttpExchange exchange, int status, String error, int code) throws IOException {
        JsonObject reply = new JsonObject();
        reply.addProperty("error", error);
        reply.addProperty("error_code", code);
        Stub.sendJson(exchange, status, reply);
    }

    private String token(int length) {
        String alphabet = "abcdefghijklmnopqrstuvwxyz0123456789";
        StringBuilder token = new StringBuilder();
        for (int i = 0; i < length; i++) token.append(alphabet.charAt(random.nextInt(alphabet.length())));
        return token.toString();
    }
}
