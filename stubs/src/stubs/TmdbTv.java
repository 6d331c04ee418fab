// Stand-in for the TV part of TMDB v3 (api.themoviedb.org/3/: tv/popular, discover/tv, search/tv,
// genre/tv/list, tv/{id} and its content_ratings, external_ids and season/{n}), which TmdbStub
// hands the TV paths to. Computed with TmdbStub's helpers from the "tv" and "tvGenres" of
// stubs/data/catalogue.json: a show's seasons and episodes follow its episode counts.
package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.List;
import java.util.Map;

/**
 * Dispatches on the joined path: list paths return first, otherwise parts[1] is looked up as a
 * catalogue tmdbId and parts[2] picks the details, ratings, external ids or one season; any other
 * path or unknown show gives null.
 */
final class TmdbTv {
    private TmdbTv() {
    }

    /** The reply to a TV path (split at '/', after /3/), or null for a path or show it doesn't know. */
    static JsonObject tv(String[] parts, Map<String, String> q) throws IOException {
        List<JsonObject> all = TmdbStub.items("tv", "name", "first_air_date");
        switch (String.join("/", parts)) {
            case "tv/popular":
                return TmdbStub.page(TmdbStub.discover(all, Map.of(), null), "popularity.desc", q.get("page"));
            case "discover/tv":
                return TmdbStub.page(TmdbStub.discover(all, q, "first_air_date_year"),
                        q.getOrDefault("sort_by", "popularity.desc"), q.get("page"));
            case "search/tv":
                return TmdbStub.page(TmdbStub.search(all, q, "name"), "popularity.desc", q.get("page"));
            case "genre/tv/list":
                JsonObject genres = new JsonObject();
                genres.add("genres", Catalogue.list("tvGenres"));
                return genres;
            default:
        }
        JsonObject show = parts.length >= 2 && parts[0].equals("tv") ? Catalogue.find("tv", "tmdbId", parts[1]) : null;
        if (show == null) return null;
        JsonArray counts = show.getAsJsonArray("episodes");
        String what = parts.length == 2 ? "" : parts[2];
        JsonObject reply = new JsonObject();
        reply.add("id", show.get("tmdbId"));
        switch (what) {
            case "":
                JsonObject details = TmdbStub.item(show, "name", "first_air_date");
                details.add("genres", TmdbStub.genreNames(show, "tvGenres"));
                details.addProperty("number_of_seasons", counts.size());
                JsonArray seasons = new JsonArray();
                for (int n = 1; n <= counts.size(); n++) {
                    JsonObject season = season(n);
                    season.add("episode_count", counts.get(n - 1));
                    seasons.add(season);
                }
                details.add("seasons", seasons);
                return details;
            case "content_ratings":
                JsonArray results = new JsonArray();
                for (Map.Entry<String, JsonElement> country : show.getAsJsonObject("ratings").entrySet()) {
                    JsonObject rating = new JsonObject();
                    rating.addProperty("iso_3166_1", country.getKey());
                    rating.add("rating", country.getValue());
                    results.add(rating);
                }
                reply.add("results", results);
                return reply;
            case "external_ids":
                reply.add("imdb_id", show.get("imdbId"));
                // tvdb_id is always null in this stub, while TMDB fills it in for shows that have
                // a TVDB id.
                reply.add("tvdb_id", JsonNull.INSTANCE);
                return reply;
            case "season":
                int n = parts.length == 4 ? Catalogue.number(parts[3]) : 0;
                if (n < 1 || n > counts.size()) return null;
                JsonObject season = season(n);
                JsonArray episodes = new JsonArray();
                for (int e = 1; e <= counts.get(n - 1).getAsInt(); e++) {
                    JsonObject episode = new JsonObject();
                    episode.addProperty("season_number", n);
                    episode.addProperty("episode_number", e);
                    // Episode names here are always "Episode <n>", unlike TMDB, which returns each
                    // episode's own title.
                    episode.addProperty("name", "Episode " + e);
                    episodes.add(episode);
                }
                season.add("episodes", episodes);
                return season;
            default:
                return null;
        }
    }

    private static JsonObject season(int n) {
        JsonObject season = new JsonObject();
        season.addProperty("season_number", n);
        season.addProperty("name", "Season " + n);
        return season;
    }
}
