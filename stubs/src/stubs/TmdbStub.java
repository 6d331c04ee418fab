// Stand-in for TMDB v3 (api.themoviedb.org/3/...) and its image server (image.tmdb.org): the
// movie lists (popular, discover, search, similar), genres, details, credits and release dates,
// computed from the "movies" and "movieGenres" of stubs/data/catalogue.json and the request, in
// pages of PAGE_SIZE; any image path gets a placeholder PNG. The helpers take the list, title and
// date keys, so the TV part (TmdbTv) answers from the catalogue's "tv" the same way.
package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * handle sends image hosts to image; otherwise it strips /3/, routes any path with a tv segment to
 * TmdbTv and the rest to movies, and turns a null answer into a 404 error. Lists are rebuilt from
 * the catalogue on each request, filtered by discover, search or similar, then sorted and cut by
 * page.
 */
class TmdbStub implements HttpHandler {
    /** TMDB pages hold 20; the small catalogue is paged by 10 so that it spans pages. */
    static final int PAGE_SIZE = 10;

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (exchange.getRequestHeaders().getFirst("Host").startsWith("image.")) {
            image(exchange, path);
            return;
        }
        String[] parts = path.replaceFirst("^/3/", "").split("/");
        Map<String, String> q = Stub.params(exchange);
        JsonObject reply = List.of(parts).contains("tv") ? TmdbTv.tv(parts, q) : movies(parts, q);
        if (reply == null) {
            JsonObject error = new JsonObject();
            error.addProperty("status_code", 34);
            error.addProperty("status_message", "The resource you requested could not be found.");
            Stub.sendJson(exchange, 404, error);
        } else {
            Stub.sendJson(exchange, 200, reply);
        }
    }

    private static JsonObject movies(String[] parts, Map<String, String> q) throws IOException {
        String route = String.join("/", parts);
        List<JsonObject> all = items("movies", "title", "release_date");
        switch (route) {
            case "movie/popular":
                return page(discover(all, Map.of(), null), "popularity.desc", q.get("page"));
            case "discover/movie":
                return page(discover(all, q, "primary_release_year"),
                        q.getOrDefault("sort_by", "popularity.desc"), q.get("page"));
            case "search/movie":
                return page(search(all, q, "title"), "popularity.desc", q.get("page"));
            case "genre/movie/list":
                JsonObject genres = new JsonObject();
                genres.add("genres", Catalogue.list("movieGenres"));
                return genres;
            default:
        }
        JsonObject movie = parts.length >= 2 && parts[0].equals("movie")
                ? Catalogue.find("movies", "tmdbId", parts[1]) : null;
        if (movie == null) return null;
        String what = parts.length == 2 ? "" : parts[2];
        switch (what) {
            case "":
                // Details carry only these fields, while TMDB's details also hold others such as
                // tagline, status, budget and revenue.
                JsonObject details = item(movie, "title", "release_date");
                details.addProperty("runtime", movie.get("runtime").getAsInt());
                details.addProperty("imdb_id", movie.get("imdbId").getAsString());
                details.add("genres", genreNames(movie, "movieGenres"));
                return details;
            case "credits":
                return credits(movie);
            case "release_dates":
                return releaseDates(movie);
            case "similar":
                return page(similar(all, movie), "popularity.desc", q.get("page"));
            default:
                return null;
        }
    }

    /** The titles of a catalogue list as TMDB list items. */
    static List<JsonObject> items(String list, String titleKey, String dateKey) throws IOException {
        List<JsonObject> items = new ArrayList<>();
        for (JsonElement entry : Catalogue.list(list)) {
            items.add(item(entry.getAsJsonObject(), titleKey, dateKey));
        }
        return items;
    }

    /** A catalogue title as a TMDB list item; its images are named after its id. */
    static JsonObject item(JsonObject entry, String titleKey, String dateKey) {
        JsonObject item = new JsonObject();
        String id = entry.get("tmdbId").getAsString();
        item.addProperty("id", entry.get("tmdbId").getAsInt());
        item.add(titleKey, entry.get("title"));
        item.add("overview", entry.get("overview"));
        item.addProperty("poster_path", "/" + id + "-poster.png");
        item.addProperty("backdrop_path", "/" + id + "-backdrop.png");
        item.add(dateKey, entry.get("date"));
        item.add("vote_average", entry.get("rating"));
        item.add("vote_count", entry.get("votes"));
        item.add("popularity", entry.get("popularity"));
        item.addProperty("adult", entry.has("adult") && entry.get("adult").getAsBoolean());
        item.add("genre_ids", entry.get("genres"));
        return item;
    }

    /**
     * The items matching with_genres (ids, all of them with ',' and any with '|'), the year in
     * yearParam (the date's year) and include_adult (adult titles only when "true").
     */
    static List<JsonObject> discover(List<JsonObject> items, Map<String, String> q, String yearParam) {
        String genres = q.get("with_genres");
        String year = yearParam == null ? null : q.get(yearParam);
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject item : items) {
            if (!adultAllowed(item, q)) continue;
            if (year != null && !dateOf(item).startsWith(year)) continue;
            if (genres != null && !genresMatch(item.getAsJsonArray("genre_ids"), genres)) continue;
            found.add(item);
        }
        return found;
    }

    /** The items whose title holds the query, case aside. */
    static List<JsonObject> search(List<JsonObject> items, Map<String, String> q, String titleKey) {
        String query = q.getOrDefault("query", "").trim().toLowerCase(Locale.ROOT);
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject item : items) {
            if (!query.isEmpty() && adultAllowed(item, q)
                    && item.get(titleKey).getAsString().toLowerCase(Locale.ROOT).contains(query)) {
                found.add(item);
            }
        }
        return found;
    }

    /** The other non-adult titles sharing a genre with entry. */
    static List<JsonObject> similar(List<JsonObject> items, JsonObject entry) {
        // Similarity here is only a shared genre id, while TMDB bases its similar list on keywords
        // as well as genres.
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject item : items) {
            if (item.get("id").getAsInt() != entry.get("tmdbId").getAsInt() && adultAllowed(item, Map.of())) {
                for (JsonElement genre : entry.getAsJsonArray("genres")) {
                    if (item.getAsJsonArray("genre_ids").contains(genre)) {
                        found.add(item);
                        break;
                    }
                }
            }
        }
        return found;
    }

    /**
     * One page (from 1; none or junk is 1) of the items ordered by sortBy, "field.asc|desc"
     * naming a field of the items (numbers by value, text case aside; ties by id).
     */
    static JsonObject page(List<JsonObject> items, String sortBy, String page) {
        int dot = sortBy.lastIndexOf('.');
        String field = dot < 0 ? sortBy : sortBy.substring(0, dot);
        Comparator<JsonObject> order = Comparator.comparing((JsonObject item) -> item.get(field),
                TmdbStub::compare);
        if (sortBy.endsWith(".desc")) order = order.reversed();
        items.sort(order.thenComparing(item -> item.get("id").getAsInt()));
        // A page below 1 or not a number is served as page 1, where TMDB answers with an
        // invalid-page error.
        int n = Math.max(1, Catalogue.number(page));
        JsonArray results = new JsonArray();
        for (int i = (n - 1) * PAGE_SIZE; i < Math.min(items.size(), n * PAGE_SIZE); i++) {
            results.add(items.get(i));
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("page", n);
        reply.add("results", results);
        reply.addProperty("total_pages", (items.size() + PAGE_SIZE - 1) / PAGE_SIZE);
        reply.addProperty("total_results", items.size());
        return reply;
    }

    private static int compare(JsonElement a, JsonElement b) {
        if (a == null || b == null || a.isJsonNull() || b.isJsonNull()) {
            return Boolean.compare(a != null && !a.isJsonNull(), b != null && !b.isJsonNull());
        }
        JsonPrimitive x = a.getAsJsonPrimitive(), y = b.getAsJsonPrimitive();
        return x.isNumber() && y.isNumber() ? Double.compare(x.getAsDouble(), y.getAsDouble())
                : x.getAsString().compareToIgnoreCase(y.getAsString());
    }

    private static boolean adultAllowed(JsonObject item, Map<String, String> q) {
        return !item.get("adult").getAsBoolean() || "true".equals(q.get("include_adult"));
    }

    private static String dateOf(JsonObject item) {
        JsonElement date = item.has("release_date") ? item.get("release_date") : item.get("first_air_date");
        return date == null ? "" : date.getAsString();
    }

    private static boolean genresMatch(JsonArray ids, String wanted) {
        boolean any = wanted.contains("|");
        for (String id : wanted.split("[,|]")) {
            boolean has = ids.contains(new JsonPrimitive(Catalogue.number(id.trim())));
            if (has == any) return any;
        }
        return !any;
    }

    /** The {id, name} of each genre id of entry, from the catalogue's genre list. */
    static JsonArray genreNames(JsonObject entry, String genreList) throws IOException {
        JsonArray names = new JsonArray();
        for (JsonElement genre : Catalogue.list(genreList)) {
            if (entry.getAsJsonArray("genres").contains(genre.getAsJsonObject().get("id"))) {
                names.add(genre);
            }
        }
        return names;
    }

    /**
     * Cast members carry only name and order, and the crew only the director, while TMDB's credits
     * also give ids, characters, departments and profile paths.
     */
    private static JsonObject credits(JsonObject movie) {
        JsonObject credits = new JsonObject();
        credits.add("id", movie.get("tmdbId"));
        JsonArray cast = new JsonArray();
        for (JsonElement name : movie.getAsJsonArray("cast")) {
            JsonObject member = new JsonObject();
            member.add("name", name);
            member.addProperty("order", cast.size());
            cast.add(member);
        }
        credits.add("cast", cast);
        JsonObject director = new JsonObject();
        director.add("name", movie.get("director"));
        director.addProperty("job", "Director");
        JsonArray crew = new JsonArray();
        crew.add(director);
        credits.add("crew", crew);
        return credits;
    }

    private static JsonObject releaseDates(JsonObject movie) {
        // Each country gets one release date with no type field, where TMDB can list several dates
        // per country, each with a type.
        JsonArray results = new JsonArray();
        for (Map.Entry<String, JsonElement> country : movie.getAsJsonObject("certifications").entrySet()) {
            JsonObject release = new JsonObject();
            release.add("certification", country.getValue());
            release.addProperty("release_date", movie.get("date").getAsString() + "T00:00:00.000Z");
            JsonArray dates = new JsonArray();
            dates.add(release);
            JsonObject entry = new JsonObject();
            entry.addProperty("iso_3166_1", country.getKey());
            entry.add("release_dates", dates);
            results.add(entry);
        }
        JsonObject reply = new JsonObject();
        reply.add("id", movie.get("tmdbId"));
        reply.add("results", results);
        return reply;
    }

    /** A small PNG of one colour that follows from the path, so that each image has its own. */
    static void image(HttpExchange exchange, String path) throws IOException {
        // The image is always 40 by 60 and its colour comes from the whole path, size segment
        // included, whereas TMDB's image server scales to the requested size, so one poster at two
        // sizes gets two colours here.
        BufferedImage image = new BufferedImage(40, 60, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((path.hashCode() & 0xff) / 255f, 0.5f, 0.6f);
        for (int x = 0; x < 40; x++) {
            for (int y = 0; y < 60; y++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        Stub.send(exchange, 200, "image/png", png.toByteArray());
    }
}
