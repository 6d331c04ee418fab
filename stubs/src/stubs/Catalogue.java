// Lookups in stubs/data/catalogue.json, the titles every stream-source stand-in answers for and
// whose ids the catalogue stand-ins share (its top line comments describe the fields).
package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

final class Catalogue {
    /** The qualities the torrent index lists a release in. */
    static final String[] QUALITIES = {"2160p", "1080p", "720p"};

    private Catalogue() {
    }

    static JsonArray list(String name) throws IOException {
        return Stub.json("catalogue.json").getAsJsonObject().getAsJsonArray(name);
    }

    /** The entry of list ("movies", "tv", "anime", "adult") whose field equals value, or null. */
    static JsonObject find(String list, String field, String value) throws IOException {
        for (JsonElement entry : list(list)) {
            JsonObject title = entry.getAsJsonObject();
            if (value != null && title.has(field) && title.get(field).getAsString().equals(value)) {
                return title;
            }
        }
        return null;
    }

    /** A movie or show by its TMDB id, else by its IMDb id; null if neither is listed. */
    static JsonObject title(String list, String tmdbId, String imdbId) throws IOException {
        JsonObject title = find(list, "tmdbId", tmdbId);
        return title != null ? title : find(list, "imdbId", imdbId);
    }

    /** Whether the show has episode e of season s (both counted from 1; null or junk is no). */
    static boolean hasEpisode(JsonObject show, String s, String e) {
        JsonArray seasons = show.getAsJsonArray("episodes");
        int season = number(s), episode = number(e);
        return season >= 1 && season <= seasons.size() && episode >= 1 && episode <= seasons.get(season - 1).getAsInt();
    }

    /** The anime entry holding the episode id "<id>?ep=<n>", or null. */
    static JsonObject animeOfEpisode(String episodeId) throws IOException {
        int mark = episodeId == null ? -1 : episodeId.indexOf("?ep=");
        JsonObject anime = mark < 0 ? null : find("anime", "id", episodeId.substring(0, mark));
        int n = mark < 0 ? 0 : number(episodeId.substring(mark + 4));
        return anime != null && n >= 1 && n <= anime.get("episodes").getAsInt() ? anime : null;
    }

    static int number(String text) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException | NullPointerException e) {
            return 0;
        }
    }

    /** The torrent index's release of a movie (season 0) or of a show's season, in quality. */
    static String release(JsonObject title, int season, String quality) {
        return title.get("title").getAsString().replace(' ', '.') + "."
                + (season > 0 ? String.format("S%02d", season) : title.get("year").getAsString()) + "." + quality + ".WEB-DL";
    }

    /** A release's info hash: the SHA-1 of its name. */
    static String infoHash(String release) throws IOException {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(release.getBytes(StandardCharsets.UTF_8));
            return String.format("%040x", new BigInteger(1, digest));
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
    }

    /**
     * The release with this info hash as a debrid service holds it, cached: "hash", "name" (and
     * "filename"), and "files" (a movie's one file, a season's episodes in order), each with its
     * "path" (name/file) and its size under sizeKey. Null when the torrent index lists no such release.
     */
    static JsonObject torrent(String hash, String sizeKey) throws IOException {
        for (String list : new String[] {"movies", "tv"}) {
            for (JsonElement entry : list(list)) {
                JsonObject title = entry.getAsJsonObject();
                JsonArray seasons = title.has("episodes") ? title.getAsJsonArray("episodes") : new JsonArray();
                for (int s = seasons.size() > 0 ? 1 : 0; s <= seasons.size(); s++) {
                    for (int q = 0; q < QUALITIES.length; q++) {
                        String name = release(title, s, QUALITIES[q]);
                        if (!infoHash(name).equals(hash)) continue;
                        int count = s == 0 ? 1 : seasons.get(s - 1).getAsInt();
                        JsonArray files = new JsonArray();
                        for (int e = 1; e <= count; e++) {
                            String file = s == 0 ? name : name.replace(String.format("S%02d", s), String.format("S%02dE%02d", s, e));
                            JsonObject item = new JsonObject();
                            item.addProperty("path", name + "/" + file + ".mkv");
                            item.addProperty(sizeKey, (((8L >> q) << 30) + (200L << 20)) / count); // the index's "<n>.2 GB"
                            files.add(item);
                        }
                        JsonObject torrent = new JsonObject();
                        torrent.addProperty("hash", hash);
                        torrent.addProperty("name", name);
                        torrent.addProperty("filename", name);
                        torrent.addProperty("cached", true);
                        torrent.add("files", files);
                        return torrent;
                    }
                }
            }
        }
        return null;
    }

    /** A media URL handed out by a source stand-in. */
    static String media(String source, String path) {
        return "https://media.example/" + source + "/" + path;
    }
}
