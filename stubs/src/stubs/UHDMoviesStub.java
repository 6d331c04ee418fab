// Stand-in for the UHDMovies download site (uhdmovies.example): GET /imdb/<imdbId>/ answers the
// HTML page of a catalogue.json title, listing each release file (Sources.releases; for a show,
// of every season) as <a class="maxbutton" href="<pixeldrain /u/ link>" data-size="…">file</a>.
// Other titles get 404.
package stubs;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;

class UHDMoviesStub implements HttpHandler {
    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String imdbId = path.matches("/imdb/tt\\d+/") ? path.substring(6, path.length() - 1) : null;
        JsonObject movie = Catalogue.find("movies", "imdbId", imdbId);
        JsonObject title = movie != null ? movie : Catalogue.find("tv", "imdbId", imdbId);
        if (title == null) {
            Stub.send(exchange, 404, "text/html", "<h1>Nothing Found</h1>");
            return;
        }
        StringBuilder page = new StringBuilder("<html><body><h1 class=\"entry-title\">")
                .append(title.get("title").getAsString()).append(" (").append(title.get("year").getAsString())
                .append(")</h1><div class=\"entry-content\">\n");
        int seasons = movie != null ? 1 : title.getAsJsonArray("episodes").size();
        for (int s = 1; s <= seasons; s++) {
            if (movie == null) page.append("<h3>Season ").append(s).append("</h3>\n");
            for (Sources.Release release : Sources.releases(title, s)) {
                page.append("<p><a class=\"maxbutton\" href=\"").append(release.pixeldrain()).append("\" data-size=\"")
                        .append(release.size).append("\">").append(release.file).append("</a></p>\n");
            }
        }
        Stub.send(exchange, 200, "text/html", page.append("</div></body></html>").toString());
    }
}
