/*
 * Runs SysalinApi.getStreams end to end for a movie, a TV episode, an extra failing provider and
 * the torrent switch, checking both the merged stream list and the progress callbacks. The
 * callback records provider starts in one list and completions and errors together in another. The
 * providers and assertReported helpers compare these lists with the prefix of each stream's
 * provider label, the part before " - ". A fresh SysalinApi is made for each test and shut down
 * after it.
 */
package com.sysalin.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sysalin.api.models.SearchQuery;
import com.sysalin.api.models.Stream;
import com.sysalin.api.providers.StreamProvider;
import com.sysalin.api.providers.TorrentioProvider;

import org.junit.After;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** SysalinApi over all its providers, each asking its stand-in (stubs/) about catalogue.json titles. */
public class SysalinApiTest {
    /**
     * Expected order of the providers serving movies and TV, which the tests hold to be their
     * registration order.
     */
    private static final List<String> MOVIE_AND_TV = Arrays.asList("TwoEmbed", "MultiEmbed", "VidRock", "PrimeSrc",
            "VidZee", "UHDMovies", "4KHDHub", "KMMovies", "FMovies");

    private final SysalinApi api = new SysalinApi();
    /**
     * Synchronized so the lists stay consistent if the callback is invoked from more than one
     * thread.
     */
    private final List<String> starts = Collections.synchronizedList(new ArrayList<>());
    /**
     * Holds completions as "name count" and errors as "name failed: message", so one size check
     * catches any provider reported twice or both ways.
     */
    private final List<String> ends = Collections.synchronizedList(new ArrayList<>());
    private final ProgressCallback callback = new ProgressCallback() {
        @Override
        public void onProgress(String message) {
        }

        @Override
        public void onProviderStart(String providerName) {
            starts.add(providerName);
        }

        @Override
        public void onProviderComplete(String providerName, int count) {
            ends.add(providerName + " " + count);
        }

        @Override
        public void onProviderError(String providerName, String error) {
            ends.add(providerName + " failed: " + error);
        }
    };

    @After
    public void shutdown() {
        api.shutdown();
    }

    private static SearchQuery query(String tmdbId, String type, String imdbId, Integer season, Integer episode) {
        SearchQuery query = new SearchQuery(tmdbId, type);
        // Title and year are fixed; only the ids, type, season and episode vary between tests.
        query.setTitle("Title");
        query.setYear(0);
        query.setImdbId(imdbId);
        query.setSeason(season);
        query.setEpisode(episode);
        return query;
    }

    /** The providers of the streams in the order they come, each run of one provider once. */
    private static List<String> providers(List<Stream> streams) {
        List<String> names = new ArrayList<>();
        for (Stream stream : streams) {
            // Takes the label prefix, so a stream labelled "A - b" counts as provider A.
            String name = stream.getProvider().split(" - ")[0];
            // Only consecutive repeats collapse: labels A - x, A - y, B, A give [A, B, A], so the
            // order assertion also fails when one provider's streams are split up.
            if (names.isEmpty() || !names.get(names.size() - 1).equals(name)) names.add(name);
        }
        return names;
    }

    /** Checks that each provider started, and completed with the count of its streams. */
    private void assertReported(List<String> names, List<Stream> streams) {
        // Starts must match in exact order, not just as a set.
        assertEquals(names, starts);
        for (String name : names) {
            int count = 0;
            for (Stream stream : streams) {
                if (stream.getProvider().split(" - ")[0].equals(name)) count++;
            }
            // Expects a completion report carrying exactly this provider's stream count, so a
            // provider with no streams must report 0.
            assertTrue(name + " " + count + " in " + ends, ends.contains(name + " " + count));
        }
        // One report per expected provider and no more.
        assertEquals(names.size(), ends.size());
    }

    private static Stream first(List<Stream> streams, String provider) {
        for (Stream stream : streams) {
            // Exact match, so a sub-labelled stream such as "A - b" is not found by "A".
            if (stream.getProvider().equals(provider)) return stream;
        }
        throw new AssertionError("no stream of " + provider);
    }

    @Test
    public void movieGetsEveryProvidersStreamsInRegistrationOrder() {
        List<Stream> streams = api.getStreams(query("900102", "movie", "tt9001002", null, null), callback);
        assertEquals(MOVIE_AND_TV, providers(streams));
        assertReported(MOVIE_AND_TV, streams);
        // The first registered provider's first stream, taken by index since the order was checked
        // above.
        Stream twoEmbed = streams.get(0);
        assertEquals("https://media.example/twoembed/900102/master.m3u8", twoEmbed.getUrl());
        assertEquals("hls", twoEmbed.getStreamType());
        assertEquals("https://twoembed.example/", twoEmbed.getHeaders().get("Referer"));
        assertEquals("Spanish", twoEmbed.getSubtitles().get(1).getLanguage());
        assertEquals("https://media.example/primesrc/900102/filelions.mp4", first(streams, "PrimeSrc").getUrl());
        Stream uhd = first(streams, "UHDMovies");
        // Only the host prefix of this URL is pinned.
        assertTrue(uhd.getUrl().startsWith("https://pixeldrain.example/u/"));
        assertEquals("Iron.Meadow.2021.2160p.WEB-DL.mkv", uhd.getName());
        assertEquals("2160p", uhd.getQuality());
        assertEquals("14.4 GB", uhd.getSize());
    }

    @Test
    public void tvEpisodeGetsOnlyThatEpisodesStreams() {
        List<Stream> streams = api.getStreams(query("910201", "tv", "tt9102001", 2, 8), callback);
        assertEquals(MOVIE_AND_TV, providers(streams));
        assertReported(MOVIE_AND_TV, streams);
        for (Stream stream : streams) {
            // URL and name are joined and lowercased, and either the padded or the unpadded
            // episode tag is accepted.
            String where = (stream.getUrl() + " " + stream.getName()).toLowerCase();
            assertTrue(where, where.contains("s2e8") || where.contains("s02e08"));
        }
        Stream vidZee = first(streams, "VidZee");
        assertEquals("https://vidzee.example/", vidZee.getHeaders().get("Referer"));
        assertEquals("https://media.example/vidzee/910201/s2e8/en.srt", vidZee.getSubtitles().get(0).getUrl());
    }

    @Test
    public void failingProviderIsReportedAndOthersStillAnswer() {
        api.registerProvider(new StreamProvider() {
            @Override
            public String getName() {
                return "Broken";
            }

            @Override
            public boolean supportsMediaType(String mediaType) {
                return true;
            }

            @Override
            public List<Stream> getStreams(SearchQuery query) {
                throw new IllegalStateException("source down");
            }
        });
        // The extra provider throws, yet the call must still return and pass the exception message
        // to onProviderError.
        List<Stream> streams = api.getStreams(query("900103", "movie", "tt9001003", null, null), callback);
        assertTrue(ends.contains("Broken failed: source down"));
        // The throwing provider adds no streams, so the list still holds only the nine expected
        // providers in order.
        assertEquals(MOVIE_AND_TV, providers(streams));
        // Only ends is cleared while starts keeps growing, which is why assertReported is not used
        // here.
        ends.clear();
        // An id no source knows gives an empty list, and each expected provider must still report
        // a completion with count 0.
        assertTrue(api.getStreams(query("1", "movie", "tt0000001", null, null), callback).isEmpty());
        for (String name : MOVIE_AND_TV) {
            assertTrue(ends.contains(name + " 0"));
        }
    }

    @Test
    public void torrentStreamsOnlyOnceATorrentCheckerIsSet() {
        SearchQuery query = query("900101", "movie", "tt9001001", null, null);
        // Called without a callback; with no checker set, no torrent provider stream may appear.
        assertFalse(providers(api.getStreams(query)).contains("Torrentio"));
        api.setTorrentChecker(new TorrentioProvider.TorrentChecker() {
            @Override
            public boolean isRealDebridLoggedIn() {
                return true;
            }

            @Override
            public boolean isPremiumizeLoggedIn() {
                return false;
            }
        });
        // With a checker reporting one debrid login, the last stream must come from the torrent
        // provider and be flagged as a torrent.
        List<Stream> streams = api.getStreams(query);
        Stream last = streams.get(streams.size() - 1);
        assertEquals("Torrentio", last.getProvider());
        assertTrue(last.isTorrent());
    }
}
