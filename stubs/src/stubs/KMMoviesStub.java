// Stand-in for the KMMovies download site (kmmovies.example): GET /movie/<tmdbId> or
// /tv/<tmdbId>/season/<s> answers an HTML table of the release files (Sources.releases) of a
// catalogue.json title or season, one row each: <tr data-episode="n"> with td.file, td.quality,
// td.size and an a.download to the file's pixeldrain /u/ link. Others get 404.
package stubs;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class KMMoviesStub implements HttpHandler {
    private static final Pattern PATH = Pattern.compile("/(movie|tv)/(\\d+)(?:/season/(\\d+))?");

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Matcher m = PATH.matcher(exchange.getRequestURI().getPath());
        boolean tv = m.matches() && m.group(1).equals("tv");
        JsonObject title = m.matches() && tv == (m.group(3) != null)
                ? Catalogue.find(tv ? "tv" : "movies", "tmdbId", m.group(2)) : null;
        List<Sources.Release> releases = title == null ? null : Sources.releases(title, tv ? Catalogue.number(m.group(3)) : 1);
        if (releases == null || releases.isEmpty()) {
            Stub.send(exchange, 404, "text/html", "<p>Not found</p>");
            return;
        }
        StringBuilder page = new StringBuilder("<html><body><h2>").append(title.get("title").getAsString())
                .append("</h2><table class=\"links\">\n");
        for (Sources.Release release : releases) {
            page.append("<tr data-episode=\"").append(release.episode).append("\"><td class=\"file\">").append(release.file)
                    .append("</td><td class=\"quality\">").append(release.quality).append("</td><td class=\"size\">")
                    .append(release.size).append("</td><td><a class=\"download\" href=\"").append(release.pixeldrain())
                    .append("\">Download</a></td></tr>\n");
        }
        Stub.send(exchange, 200, "text/html", page.append("</table></body></html>").toString());
    }
}
