/*
 * Declares the anime catalogue's endpoints as Retrofit calls, each resolved against the client's
 * base URL: the home feed, a filtered and paged search, and one title's details and episode list
 * keyed by its id.
 */
package com.app.test.api;

import com.app.test.models.AnimeDetailsResponse;
import com.app.test.models.AnimeEpisodesResponse;
import com.app.test.models.AnimeHomeResponse;
import com.app.test.models.AnimeSearchResponse;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

/** The anime catalogue API. Retrofit leaves out a query parameter whose value is null. */
public interface AnimeApiService {

    @GET("home")
    Call<AnimeHomeResponse> getAnimeHome();

    /**
     * Every filter except the page is a String, so a caller passes null for any filter it does not
     * use. The page is a primitive int, so it is always sent.
     */
    @GET("search")
    Call<AnimeSearchResponse> searchAnime(@Query("q") String query,
                                          @Query("page") int page,
                                          @Query("genres") String genre,
                                          @Query("type") String type,
                                          @Query("status") String status,
                                          @Query("rated") String rated,
                                          @Query("score") String score,
                                          @Query("season") String season,
                                          @Query("language") String language,
                                          @Query("sort") String sort);

    /**
     * The id fills the {animeId} path segment, which Retrofit encodes, rather than going out as a
     * query parameter.
     */
    @GET("anime/{animeId}")
    Call<AnimeDetailsResponse> getAnimeDetails(@Path("animeId") String animeId);

    @GET("anime/{animeId}/episodes")
    Call<AnimeEpisodesResponse> getAnimeEpisodes(@Path("animeId") String animeId);
}
