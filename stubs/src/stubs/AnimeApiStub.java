// Stand-in for the anime catalogue API of AnimeApiClient (anime-api.example/api/), over the anime
// of catalogue.json (so every episode it lists has HiAnime streams):
//   GET /api/home                      most popular, trending, spotlight, latest lists and the genres
//   GET /api/search?q=&page=&genres=&type=&status=&language=&sort=   matches, PAGE_SIZE a page
//   GET /api/anime/<id>                details with recommendations; /api/anime/<id>/episodes
// Replies are {"status":200,"data":{…}}, or {"status":404,…} for an unknown anime or path.
package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

class AnimeApiStub implements HttpHandler {
    static final int PAGE_SIZE = 2;

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> p = Stub.params(exchange);
        List<JsonObject> all = new ArrayList<>();
        for (JsonElement e : Catalogue.list("anime")) all.add(e.getAsJsonObject());
        JsonObject data = new JsonObject();
        String[] parts = path.split("/");
        if (path.equals("/api/home")) {
            data.add("spotlightAnimes", cards(sorted(all, "score", true), 5));
            data.add("trendingAnimes", cards(sorted(all, "updated", true), 10));
            data.add("mostPopularAnimes", cards(sorted(all, "views", true), 10));
            data.add("latestEpisodeAnimes", cards(sorted(all, "added", true), 10));
            Set<String> genres = new LinkedHashSet<>();
            for (JsonObject a : all) for (JsonElement g : a.getAsJsonArray("genres")) genres.add(g.getAsString());
            data.add("genres", Stub.GSON.toJsonTree(genres));
        } else if (path.equals("/api/search")) {
            search(all, p, data);
        } else if (parts.length >= 4 && parts[2].equals("anime") && Catalogue.find("anime", "id", parts[3]) != null) {
            JsonObject anime = Catalogue.find("anime", "id", parts[3]);
            if (parts.length == 5 && parts[4].equals("episodes")) {
                episodes(anime, data);
            } else if (parts.length == 4) {
                details(anime, all, data);
            } else {
                data = null;
            }
        } else {
            data = null;
        }
        if (data == null) {
            Stub.sendJson(exchange, 404, "{\"status\":404,\"message\":\"not found\"}");
            return;
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("status", 200);
        reply.add("data", data);
        Stub.sendJson(exchange, 200, reply);
    }

    private static void search(List<JsonObject> all, Map<String, String> p, JsonObject data) {
        String q = p.getOrDefault("q", "").toLowerCase(Locale.ROOT);
        String language = p.get("language");
        List<JsonObject> hits = new ArrayList<>();
        for (JsonObject a : all) {
            String text = (s(a, "title") + " " + s(a, "jname") + " " + s(a, "description")).toLowerCase(Locale.ROOT);
            List<String> genres = new ArrayList<>();
            for (JsonElement g : a.getAsJsonArray("genres")) genres.add(slug(g.getAsString()));
            boolean sub = a.get("episodes").getAsInt() > 0, dub = a.get("dub").getAsInt() > 0;
            if (!q.isEmpty() && !text.contains(q)) continue;
            if (p.get("genres") != null && !genres.containsAll(Arrays.asList(p.get("genres").split(",")))) continue;
            if (p.get("type") != null && !slug(s(a, "type")).equals(p.get("type"))) continue;
            if (p.get("status") != null && !slug(s(a, "status")).equals(p.get("status"))) continue;
            if (language != null && !(language.equals("sub") ? sub : language.equals("dub") ? dub
                    : language.equals("sub-&-dub") && sub && dub)) continue;
            hits.add(a);
        }
        String sort = p.get("sort");
        if ("name".equals(sort)) {
            hits = sorted(hits, "title", false);
        } else if (sort != null) {
            String field = sort.equals("score") ? "score" : sort.equals("most-watched") ? "views"
                    : sort.equals("released-date") ? "aired" : sort.equals("recently-added") ? "added" : "updated";
            hits = sorted(hits, field, true);
        }
        int page = Math.max(1, Catalogue.number(p.get("page")));
        int pages = Math.max(1, (hits.size() + PAGE_SIZE - 1) / PAGE_SIZE);
        int from = Math.min(hits.size(), (page - 1) * PAGE_SIZE);
        data.add("animes", cards(hits.subList(from, Math.min(hits.size(), from + PAGE_SIZE)), PAGE_SIZE));
        data.addProperty("currentPage", page);
        data.addProperty("hasNextPage", page < pages);
        data.addProperty("totalPages", pages);
        data.addProperty("searchQuery", p.get("q"));
    }

    private static void details(JsonObject a, List<JsonObject> all, JsonObject data) {
        JsonObject info = card(a);
        info.remove("rating");
        info.remove("episodes");
        info.remove("type");
        info.remove("duration");
        JsonObject stats = new JsonObject();
        stats.addProperty("quality", "HD");
        stats.addProperty("rating", s(a, "rating"));
        stats.add("episodes", episodeCounts(a));
        stats.addProperty("type", s(a, "type"));
        stats.addProperty("duration", duration(a));
        info.add("stats", stats);
        // Promotional videos, characters, producers, related anime and seasons always come back
        // empty here, and studios and synonyms blank, whereas an anime catalogue service fills
        // them for titles that have them.
        info.add("promotionalVideos", new JsonArray());
        info.add("charactersVoiceActors", new JsonArray());
        JsonObject more = new JsonObject();
        more.addProperty("aired", s(a, "aired"));
        more.addProperty("duration", duration(a));
        more.add("genres", a.get("genres"));
        more.addProperty("japanese", s(a, "jname"));
        more.addProperty("malscore", s(a, "score"));
        more.addProperty("premiered", s(a, "aired").substring(0, 4));
        more.add("producers", new JsonArray());
        more.addProperty("status", s(a, "status"));
        more.addProperty("studios", "");
        more.addProperty("synonyms", "");
        JsonObject anime = new JsonObject();
        anime.add("info", info);
        anime.add("moreInfo", more);
        data.add("anime", anime);
        // Recommended: the other anime sharing a genre with this one.
        List<JsonObject> like = new ArrayList<>();
        for (JsonObject other : all) {
            for (JsonElement g : other.getAsJsonArray("genres")) {
                if (!s(other, "id").equals(s(a, "id")) && a.getAsJsonArray("genres").contains(g)) {
                    like.add(other);
                    break;
                }
            }
        }
        data.add("recommendedAnimes", cards(like, 10));
        data.add("mostPopularAnimes", cards(sorted(all, "views", true), 10));
        data.add("relatedAnimes", new JsonArray());
        data.add("seasons", new JsonArray());
    }

    private static void episodes(JsonObject a, JsonObject data) {
        int count = a.get("episodes").getAsInt();
        JsonArray episodes = new JsonArray();
        for (int n = 1; n <= count; n++) {
            JsonObject episode = new JsonObject();
            // Every episode is titled "Episode n" and never marked filler, whereas an anime
            // catalogue service gives each episode its own title and filler flag.
            episode.addProperty("title", "Episode " + n);
            episode.addProperty("episodeId", s(a, "id") + "?ep=" + n);
            episode.addProperty("number", n);
            episode.addProperty("isFiller", false);
            episodes.add(episode);
        }
        data.addProperty("totalEpisodes", count);
        data.add("episodes", episodes);
    }

    /** The list form of an anime, as home and search lists carry it. */
    private static JsonObject card(JsonObject a) {
        JsonObject card = new JsonObject();
        card.addProperty("id", s(a, "id"));
        card.addProperty("name", s(a, "title"));
        card.addProperty("jname", s(a, "jname"));
        card.addProperty("poster", Catalogue.media("anime", s(a, "id") + ".jpg"));
        card.addProperty("duration", duration(a));
        card.addProperty("type", s(a, "type"));
        card.addProperty("rating", s(a, "rating"));
        card.add("episodes", episodeCounts(a));
        card.addProperty("description", s(a, "description"));
        return card;
    }

    private static JsonArray cards(List<JsonObject> list, int max) {
        JsonArray cards = new JsonArray();
        for (int i = 0; i < list.size() && i < max; i++) {
            JsonObject card = card(list.get(i));
            card.addProperty("rank", i + 1);
            cards.add(card);
        }
        return cards;
    }

    private static JsonObject episodeCounts(JsonObject a) {
        JsonObject counts = new JsonObject();
        counts.addProperty("sub", a.get("episodes").getAsInt());
        counts.add("dub", a.get("dub").getAsInt() > 0 ? a.get("dub") : null);
        return counts;
    }

    private static String duration(JsonObject a) {
        // Running time is fixed by type here, 110m for a Movie and 24m otherwise, whereas a
        // catalogue service reports each title's own duration.
        return s(a, "type").equals("Movie") ? "110m" : "24m";
    }

    /** A copy of list ordered by field (numbers, or strings such as dates), largest first if desc. */
    private static List<JsonObject> sorted(List<JsonObject> list, String field, boolean desc) {
        Comparator<JsonObject> order = list.isEmpty() || !list.get(0).get(field).getAsJsonPrimitive().isNumber()
                ? Comparator.comparing(a -> s(a, field))
                : Comparator.comparingDouble(a -> a.get(field).getAsDouble());
        List<JsonObject> copy = new ArrayList<>(list);
        copy.sort(desc ? order.reversed() : order);
        return copy;
    }

    private static String s(JsonObject a, String field) {
        return a.has(field) ? a.get(field).getAsString() : "";
    }

    /** "Slice of Life" to "slice-of-life", as the app sends filter values. */
    private static String slug(String label) {
        return label.toLowerCase(Locale.ROOT).replace(" ", "-");
    }
}
