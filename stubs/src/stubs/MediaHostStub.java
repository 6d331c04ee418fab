// Stand-in for the video API of the Adult screen (api.media-host.example). Its videos are
// catalogue.json's "adult" list (the ids Eporner's stand-in serves streams for):
//   GET /api/cats  -> {"categories": [...]}, the entries' categories in order of first appearance;
//   GET /api/?query=<words>&per_page=<n>&page=<p>[&thumbsize=<size>] -> [{"json":{"details":{count,
//       page, per_page, start, time_ms, total_count, total_pages, videos:[…]}}}] with the videos whose
//       title and category hold every word, paged; /api/?id=<id> gives that one video the same way;
//   GET /thumbs/<id>.png -> the placeholder thumbnail adult-thumb.png.
package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Locale;
import java.util.Map;

class MediaHostStub implements HttpHandler {
    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> params = Stub.params(exchange);
        if (path.equals("/api/cats")) {
            JsonArray categories = new JsonArray();
            for (JsonElement video : Catalogue.list("adult")) {
                JsonElement category = video.getAsJsonObject().get("category");
                if (!categories.contains(category)) categories.add(category);
            }
            JsonObject reply = new JsonObject();
            reply.add("categories", categories);
            Stub.sendJson(exchange, 200, reply);
        } else if (path.equals("/api/") && (params.containsKey("query") || params.containsKey("id"))) {
            Stub.sendJson(exchange, 200, search(params));
        } else if (path.startsWith("/thumbs/") && Catalogue.find("adult", "id", path.substring(8).replace(".png", "")) != null) {
            Stub.send(exchange, 200, "image/png", Files.readAllBytes(Paths.get(Stub.dataDir, "adult-thumb.png")));
        } else {
            Stub.sendJson(exchange, 404, "{\"error\":\"not found\"}");
        }
    }

    private static JsonArray search(Map<String, String> params) throws IOException {
        String id = params.get("id");
        String[] words = params.getOrDefault("query", "").toLowerCase(Locale.ROOT).trim().split("\\s+");
        JsonArray matches = new JsonArray();
        for (JsonElement entry : Catalogue.list("adult")) {
            JsonObject video = entry.getAsJsonObject();
            String text = (video.get("title").getAsString() + " " + video.get("category").getAsString()).toLowerCase(Locale.ROOT);
            boolean match = id != null ? id.equals(video.get("id").getAsString()) : true;
            for (int i = 0; id == null && i < words.length; i++) {
                match &= text.contains(words[i]);
            }
            if (match) matches.add(video(video, params.getOrDefault("thumbsize", "medium")));
        }
        int perPage = Math.max(1, Catalogue.number(params.getOrDefault("per_page", "30")));
        int page = Math.max(1, Catalogue.number(params.getOrDefault("page", "1")));
        JsonArray videos = new JsonArray();
        for (int i = (page - 1) * perPage; i < Math.min(matches.size(), page * perPage); i++) {
            videos.add(matches.get(i));
        }
        JsonObject details = new JsonObject();
        details.addProperty("count", videos.size());
        details.addProperty("page", page);
        details.addProperty("per_page", perPage);
        details.addProperty("start", (page - 1) * perPage);
        // time_ms is always 0 in this stub, where the real API reports how long the search took.
        details.addProperty("time_ms", 0);
        details.addProperty("total_count", matches.size());
        details.addProperty("total_pages", (matches.size() + perPage - 1) / perPage);
        details.add("videos", videos);
        JsonObject json = new JsonObject();
        json.add("details", details);
        JsonObject reply = new JsonObject();
        reply.add("json", json);
        JsonArray replies = new JsonArray();
        replies.add(reply);
        return replies;
    }

    /** A catalogue entry as the API's video, its thumbnail of the size asked for. */
    private static JsonObject video(JsonObject entry, String size) {
        JsonObject video = entry.deepCopy();
        int seconds = entry.get("length_sec").getAsInt();
        video.addProperty("keywords", entry.get("category").getAsString().toLowerCase(Locale.ROOT));
        video.addProperty("length_min", seconds / 60 + ":" + String.format("%02d", seconds % 60));
        JsonObject thumb = new JsonObject();
        thumb.addProperty("size", size);
        thumb.addProperty("width", size.equals("big") ? 640 : 427);
        thumb.addProperty("height", size.equals("big") ? 360 : 240);
        thumb.addProperty("src", "https://api.media-host.example/thumbs/" + entry.get("id").getAsString() + ".png");
        video.add("default_thumb", thumb);
        return video;
    }
}
