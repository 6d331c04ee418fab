// Stand-in for the torrent index the Torrentio source asks (torrentio.example):
// GET /stream/movie/<imdbId>.json and /stream/series/<imdbId>:<season>:<episode>.json list a
// release of each of QUALITIES for a catalogue.json title: name "Torrentio\n<quality>", title
// "<release name>\n👤 <seeders> 💾 <size>", the info hash (derived from the release name) and, for
// an episode, its file index in the season pack.
package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class TorrentioStub implements HttpHandler {
    private static final String[] QUALITIES = {"2160p", "1080p", "720p"};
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
        String release = title.get("title").getAsString().replace(' ', '.') + "."
                + (series ? String.format("S%02d", Integer.parseInt(m.group(3))) : title.get("year").getAsString());
        JsonArray streams = new JsonArray();
        for (int i = 0; i < QUALITIES.length; i++) {
            String name = release + "." + QUALITIES[i] + ".WEB-DL";
            JsonObject stream = new JsonObject();
            stream.addProperty("name", "Torrentio\n" + QUALITIES[i]);
            stream.addProperty("title", name + "\n👤 " + (40 - 12 * i) + " 💾 " + (8 >> i) + ".2 GB");
            stream.addProperty("infoHash", sha1(name));
            stream.addProperty("fileIdx", series ? Integer.parseInt(m.group(4)) - 1 : 0);
            streams.add(stream);
        }
        JsonObject reply = new JsonObject();
        reply.add("streams", streams);
        Stub.sendJson(exchange, 200, reply);
    }

    private static String sha1(String text) throws IOException {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%040x", new BigInteger(1, digest));
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
    }
}
