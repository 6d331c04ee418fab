// Lookups in stubs/data/catalogue.json, the titles every stream-source stand-in answers for and
// whose ids the catalogue stand-ins share (its top line comments describe the fields).
package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;

final class Catalogue {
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

    /** A media URL handed out by a source stand-in. */
    static String media(String source, String path) {
        return "https://media.example/" + source + "/" + path;
    }
}
