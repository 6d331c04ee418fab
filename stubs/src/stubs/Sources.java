// Helpers of the stand-ins for the TwoEmbed, VidRock, PrimeSrc, VidZee, UHDMovies, FourKHDHub and
// KMMovies sources: the catalogue.json title a request names, the Referer the embed hosts demand,
// and the release files and file-host links the download sites list.
package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

final class Sources {
    /** The qualities every download site holds a release of, best first. */
    static final String[] QUALITIES = {"2160p", "1080p", "720p"};

    private Sources() {
    }

    /**
     * "<tmdbId>" of a catalogue movie, or "<tmdbId>/s<s>e<e>" of an episode of a catalogue show,
     * found by TMDB id, else IMDb id; null when the catalogue lacks it.
     */
    static String key(boolean tv, String tmdbId, String imdbId, String season, String episode) throws IOException {
        JsonObject title = Catalogue.title(tv ? "tv" : "movies", tmdbId, imdbId);
        if (title == null || tv && !Catalogue.hasEpisode(title, season, episode)) return null;
        return title.get("tmdbId").getAsString() + (tv ? "/s" + season + "e" + episode : "");
    }

    /** Whether the request comes from a page of the host (its Referer or Origin names it). */
    static boolean fromHost(HttpExchange exchange, String host) {
        String from = exchange.getRequestHeaders().getFirst("Referer");
        if (from == null) from = exchange.getRequestHeaders().getFirst("Origin");
        return from != null && from.startsWith("https://" + host);
    }

    /** One release file a download site lists; episode 0 for a movie's. */
    static final class Release {
        final String file;
        final String quality;
        final String size;
        final int episode;

        Release(String file, String quality, String size, int episode) {
            this.file = file;
            this.quality = quality;
            this.size = size;
            this.episode = episode;
        }

        /** The file host's share link of the file: https://pixeldrain.example/u/<id>. */
        String pixeldrain() {
            return "https://pixeldrain.example/u/" + Integer.toString(file.hashCode() & 0x7fffffff, 36);
        }
    }

    /**
     * A release of each of QUALITIES of a movie ("Harbor.Lights.2019.2160p.WEB-DL.mkv"), or of each
     * episode of season s of a show ("Saltwater.Station.S01E02.1080p.WEB-DL.mkv"); none for a
     * season the show lacks. An episode's file is a sixth of a movie's size.
     */
    static List<Release> releases(JsonObject title, int s) {
        List<Release> releases = new ArrayList<>();
        JsonArray seasons = title.getAsJsonArray("episodes");
        int count = seasons == null ? 0 : s >= 1 && s <= seasons.size() ? seasons.get(s - 1).getAsInt() : -1;
        String name = title.get("title").getAsString().replace(' ', '.') + ".";
        for (int e = seasons == null ? 0 : 1; e <= count; e++) {
            String tag = e == 0 ? title.get("year").getAsString() : String.format("S%02dE%02d", s, e);
            for (int q = 0; q < QUALITIES.length; q++) {
                String size = String.format(Locale.ROOT, "%.1f GB", (16 >> q) * 0.9 / (e == 0 ? 1 : 6));
                releases.add(new Release(name + tag + "." + QUALITIES[q] + ".WEB-DL.mkv", QUALITIES[q], size, e));
            }
        }
        return releases;
    }
}
