// Stand-in for the torrent index the Torrentio source asks (torrentio.example):
// GET /stream/movie/<imdbId>.json and /stream/series/<imdbId>:<season>:<episode>.json list a
// release of each of QUALITIES for a catalogue.json title: name "Torrentio\n<quality>", title
// "<release name>\n👤 <seeders> 💾 <size>", the info hash (Catalogue.release and infoHash, which the
// debrid stand-ins share) and, for an episode, its file index in the season pack.
package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class TorrentioStub implements HttpHandler {
    private static final Pattern PATH = Pattern.compile("/stream/(movie|series)/(tt\\d+)(?::(\\d+):(\\d+))?\\.json");

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Matcher m = PATH.matcher(exchange.getRequestURI().getPath());
        boolean series = m.matches() && m.group(1).equals("series");
        JsonObject title = m.matches() ? Catalogue.find(series ? "tv" : "movies", "imdbId", m.group(2)) : null;
        if (title == null || series && !Catalogue.hasEpisode(title, m.group(3), m.group(4))) {
            Stub.sendJson(exchange, 404, "{\"error\":\"not found\"}");
            return;
        }
        JsonArray streams = new JsonArray();
        for (int i = 0; i < Catalogue.QUALITIES.length; i++) {
            String name = Catalogue.release(title, series ? Integer.parseInt(m.group(3)) : 0, Catalogue.QUALITIES[i]);
            JsonObject stream = new JsonObject();
            stream.addProperty("name", "Torrentio\n" + Catalogue.QUALITIES[i]);
            stream.addProperty("title", name + "\n👤 " + (40 - 12 * i) + " 💾 " + (8 >> i) + ".2 GB");
            stream.addProperty("infoHash", Catalogue.infoHash(name));
            stream.addProperty("fileIdx", series ? Integer.parseInt(m.group(4)) - 1 : 0);
            streams.add(stream);
        }
        JsonObject reply = new JsonObject();
        reply.add("streams", streams);
        Stub.sendJson(exchange, 200, reply);
    }
}
