// Stand-in for the hosts that serve the media the other stand-ins hand out (media.example, the file
// host pixeldrain.example, the debrid download hosts). Sizes come from stubs/data/media.json: a
// playlist (.m3u8) lists that many segments of the requested file, a subtitle track (.vtt or .srt)
// has one cue per segment, an image (.png, such as a channel logo) is a plain one-colour PNG, a share
// page (/u/<id>) links to its file (/api/file/<id>), and any other path is a file of placeholder
// bytes, served whole or by the Range asked for.
package stubs;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

class MediaStub implements HttpHandler {
    @Override
    public void handle(HttpExchange exchange) throws IOException {
        JsonObject media = Stub.json("media.json").getAsJsonObject();
        int segments = media.get("segments").getAsInt();
        int seconds = media.get("segmentSeconds").getAsInt();
        String path = exchange.getRequestURI().getPath();
        String name = path.substring(path.lastIndexOf('/') + 1);
        if (name.isEmpty()) {
            Stub.send(exchange, 404, "text/plain", "not found");
        } else if (name.endsWith(".m3u8")) {
            StringBuilder list = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:" + seconds
                    + "\n#EXT-X-MEDIA-SEQUENCE:0\n#EXT-X-PLAYLIST-TYPE:VOD\n");
            for (int i = 0; i < segments; i++) {
                list.append("#EXTINF:").append(seconds).append(".0,\n")
                        .append(name, 0, name.length() - 5).append("-").append(i).append(".ts\n");
            }
            Stub.send(exchange, 200, "application/vnd.apple.mpegurl", list.append("#EXT-X-ENDLIST\n").toString());
        } else if (name.endsWith(".vtt") || name.endsWith(".srt")) {
            boolean vtt = name.endsWith(".vtt");
            String cue = vtt ? "%n%2$02d:%3$02d.000 --> %4$02d:%5$02d.000%n%6$s, part %1$d%n"
                    : "%1$d%n00:%2$02d:%3$02d,000 --> 00:%4$02d:%5$02d,000%n%6$s, part %1$d%n%n";
            StringBuilder track = new StringBuilder(vtt ? "WEBVTT\n" : "");
            for (int i = 0; i < segments; i++) {
                track.append(String.format(cue, i + 1, i * seconds / 60, i * seconds % 60, (i + 1) * seconds / 60,
                        (i + 1) * seconds % 60, path));
            }
            Stub.send(exchange, 200, vtt ? "text/vtt" : "application/x-subrip", track.toString());
        } else if (name.endsWith(".png")) {
            TmdbStub.image(exchange, path);
        } else if (path.startsWith("/u/")) {
            Stub.send(exchange, 200, "text/html", "<html><body><a href=\"/api/file/" + name + "\">" + name
                    + "</a></body></html>");
        } else {
            sendFile(exchange, media.get("fileBytes").getAsInt());
        }
    }

    /** Placeholder bytes (the request path repeated), whole or the one "bytes=a-b" range asked for. */
    private static void sendFile(HttpExchange exchange, int size) throws IOException {
        byte[] pattern = exchange.getRequestURI().getPath().getBytes(StandardCharsets.UTF_8);
        byte[] file = new byte[size];
        for (int i = 0; i < size; i++) {
            file[i] = pattern[i % pattern.length];
        }
        String range = exchange.getRequestHeaders().getFirst("Range");
        exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
        if (range == null || !range.matches("bytes=\\d*-\\d*") || range.equals("bytes=-")) {
            Stub.send(exchange, 200, "application/octet-stream", file);
            return;
        }
        String[] ends = range.substring(6).split("-", -1);
        long start = ends[0].isEmpty() ? Math.max(0, size - Long.parseLong(ends[1])) : Long.parseLong(ends[0]);
        long end = ends[0].isEmpty() || ends[1].isEmpty() ? size - 1 : Math.min(size - 1, Long.parseLong(ends[1]));
        if (start >= size || start > end) {
            exchange.getResponseHeaders().set("Content-Range", "bytes */" + size);
            Stub.send(exchange, 416, "text/plain", "");
            return;
        }
        exchange.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + size);
        Stub.send(exchange, 206, "application/octet-stream", Arrays.copyOfRange(file, (int) start, (int) end + 1));
    }
}
