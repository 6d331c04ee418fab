/*
 * Calls each provider's getStreams directly with one NetworkClient and checks the exact streams it
 * builds: URLs, labels, qualities, stream types, request headers and subtitles. The query helper
 * fills a SearchQuery the same way for every provider, and the checker helper supplies the debrid
 * login state the torrent provider consults. The last test holds each provider to returning an
 * empty list, not throwing, when its source answers with an error.
 */
package com.sysalin.api.providers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sysalin.api.models.SearchQuery;
import com.sysalin.api.models.Stream;
import com.sysalin.api.network.NetworkClient;

import org.junit.Test;

import java.util.List;

/** Each provider against its stand-in (stubs/), for titles of stubs/data/catalogue.json. */
public class ProvidersTest {
    private final NetworkClient client = new NetworkClient();

    private static SearchQuery query(String id, String type, String imdbId, Integer season, Integer episode) {
        SearchQuery query = new SearchQuery(id, type);
        query.setTitle("Title");
        // The id is also set as the episode id, so an anime id carrying ?ep=n reaches the provider
        // both ways.
        query.setEpisodeId(id);
        query.setYear(0);
        query.setImdbId(imdbId);
        query.setSeason(season);
        query.setEpisode(episode);
        return query;
    }

    /**
     * Fixed login state for the two debrid services, captured by the anonymous class.
     */
    private static TorrentioProvider.TorrentChecker checker(boolean realDebrid, boolean premiumize) {
        return new TorrentioProvider.TorrentChecker() {
            @Override
            public boolean isRealDebridLoggedIn() {
                return realDebrid;
            }

            @Override
            public boolean isPremiumizeLoggedIn() {
                return premiumize;
            }
        };
    }

    @Test
    public void fmoviesFindsEpisodeStreamsWithHeadersAndCaptions() {
        List<Stream> streams = new FMoviesProvider(client).getStreams(query("910201", "tv", "tt9102001", 2, 8));
        // Season 2 episode 8 must give exactly two streams, the HLS one first.
        assertEquals(2, streams.size());
        Stream hls = streams.get(0);
        assertEquals("https://media.example/fmovies/910201/s2e8/flixhq.m3u8", hls.getUrl());
        // The label names the provider and, after " - ", the server the stream came from.
        assertEquals("FMovies - flixhq", hls.getProvider());
        assertEquals("1080p", hls.getQuality());
        assertEquals("https://fmovies4u.com/", hls.getHeaders().get("Referer"));
        assertEquals("English", hls.getSubtitles().get(0).getLanguage());
        assertEquals("https://media.example/fmovies/910201/s2e8/en.vtt", hls.getSubtitles().get(0).getUrl());
        assertEquals("mp4", streams.get(1).getStreamType());
        assertEquals("720p", streams.get(1).getQuality());
    }

    @Test
    public void multiEmbedFollowsItsFiveStepsToEachVipSource() {
        // No IMDb id is passed, so this provider must work from the id with season and episode
        // alone.
        List<Stream> streams = new MultiEmbedProvider(client).getStreams(query("910201", "tv", null, 1, 4));
        assertEquals(2, streams.size());
        assertEquals("https://media.example/multiembed/910201-s1e4/7.m3u8", streams.get(0).getUrl());
        assertEquals("https://media.example/multiembed/910201-s1e4/9.m3u8", streams.get(1).getUrl());
        assertEquals("https://multiembed.mov/", streams.get(1).getHeaders().get("Referer"));
        // Names are numbered by position, so the second stream is #2.
        assertEquals("MultiEmbed - VIPStream #2", streams.get(1).getName());
    }

    @Test
    public void torrentioFindsEpisodeTorrentsOnlyWithDebridSignedIn() {
        SearchQuery query = query("910202", "tv", "tt9102002", 1, 3);
        // Only the second debrid service is signed in, which must be enough for three torrent
        // streams.
        List<Stream> streams = new TorrentioProvider(client, checker(false, true)).getStreams(query);
        assertEquals(3, streams.size());
        Stream best = streams.get(0);
        assertTrue(best.isTorrent());
        // The info hash must be 40 lowercase hex characters, and this episode's file index must be
        // 2.
        assertTrue(best.getInfoHash().matches("[0-9a-f]{40}"));
        assertEquals(Integer.valueOf(2), best.getFileIdx());
        assertEquals("2160p", best.getQuality());
        assertEquals("The.Clockmakers.S01.2160p.WEB-DL", best.getName());
        // With neither service signed in the same query gives no streams.
        assertTrue(new TorrentioProvider(client, checker(false, false)).getStreams(query).isEmpty());
    }

    @Test
    public void hiAnimeFindsEpisodeStreamWithHeadersAndCaptionsOnly() {
        // The episode travels in the id after ?ep=, with no season or episode numbers set.
        List<Stream> streams = new HiAnimeProvider(client).getStreams(query("sky-lantern-1201?ep=3", "anime", null, null, null));
        assertEquals(1, streams.size());
        assertEquals("https://media.example/hianime/sky-lantern-1201/ep-3/sub.m3u8", streams.get(0).getUrl());
        assertEquals("https://hianime.example/", streams.get(0).getHeaders().get("Referer"));
        // Exactly one subtitle track is expected.
        assertEquals(1, streams.get(0).getSubtitles().size());
        assertEquals("English", streams.get(0).getSubtitles().get(0).getLanguage());
    }

    @Test
    public void epornerFindsEachQualityOfAVideo() {
        List<Stream> streams = new EpornerProvider(client).getStreams(query("pz7Hn4Wc6Jb", "adult", null, null, null));
        assertEquals(3, streams.size());
        // Three qualities are expected, with 720p at the middle position.
        assertEquals("https://media.example/eporner/pz7Hn4Wc6Jb/720p.mp4", streams.get(1).getUrl());
        assertEquals("720p", streams.get(1).getQuality());
    }

    @Test
    public void sourceAnsweringWithAnErrorGivesNoStreams() {
        // Season 3 episode 1 here, an unknown id "1" in the next two calls, episode 13 of the
        // anime and the unknown video id are all expected to give empty lists.
        assertTrue(new FMoviesProvider(client).getStreams(query("910201", "tv", "tt9102001", 3, 1)).isEmpty());
        assertTrue(new MultiEmbedProvider(client).getStreams(query("1", "movie", "tt0000001", null, null)).isEmpty());
        assertTrue(new TorrentioProvider(client, checker(true, false))
                .getStreams(query("1", "movie", "tt0000001", null, null)).isEmpty());
        assertTrue(new HiAnimeProvider(client).getStreams(query("sky-lantern-1201?ep=13", "anime", null, null, null)).isEmpty());
        assertTrue(new EpornerProvider(client).getStreams(query("unknown", "adult", null, null, null)).isEmpty());
    }
}
