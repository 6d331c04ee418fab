/*
 * Declares the TMDB v3 endpoints the app calls for movies and TV shows: popular and discover
 * lists, genre lists, searches, and per-title details, credits, ratings, similar titles, external
 * ids and season details. Every method takes the API key as the api_key query parameter. The movie
 * and TV methods mirror each other, differing in path and in the name of the year filter.
 */
package com.app.test.api;

import com.app.test.models.Credits;
import com.app.test.models.ExternalIds;
import com.app.test.models.GenreResponse;
import com.app.test.models.MovieDetails;
import com.app.test.models.MovieResponse;
import com.app.test.models.ReleaseDatesResponse;
import com.app.test.models.TvContentRatingsResponse;
import com.app.test.models.TvShow;
import com.app.test.models.TvShowResponse;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * TMDB v3, relative to https://api.themoviedb.org/3/. Retrofit leaves out a query whose value is
 * null, so a null genre or year is no filter.
 */
public interface TMDBApiService {

    @GET("movie/popular")
    Call<MovieResponse> getPopularMovies(@Query("api_key") String apiKey, @Query("page") int page);

    /**
     * Year is a boxed Integer so that it can be null and be dropped from the query. include_adult
     * is a primitive boolean, so it is always sent, true or false.
     */
    @GET("discover/movie")
    Call<MovieResponse> getMovies(@Query("api_key") String apiKey, @Query("page") int page,
                                  @Query("with_genres") String genre,
                                  @Query("primary_release_year") Integer year,
                                  @Query("sort_by") String sortBy,
                                  @Query("include_adult") boolean includeAdult);

    @GET("genre/movie/list")
    Call<GenreResponse> getMovieGenres(@Query("api_key") String apiKey);

    @GET("search/movie")
    Call<MovieResponse> searchMovies(@Query("api_key") String apiKey, @Query("query") String query,
                                     @Query("page") int page, @Query("include_adult") boolean includeAdult);

    /**
     * The id fills the path, and this per-movie call returns one object rather than a paged list.
     */
    @GET("movie/{movie_id}")
    Call<MovieDetails> getMovieDetails(@Path("movie_id") int movieId, @Query("api_key") String apiKey);

    @GET("movie/{movie_id}/credits")
    Call<Credits> getMovieCredits(@Path("movie_id") int movieId, @Query("api_key") String apiKey);

    @GET("movie/{movie_id}/release_dates")
    Call<ReleaseDatesResponse> getMovieReleaseDates(@Path("movie_id") int movieId,
                                                    @Query("api_key") String apiKey);

    /**
     * Similar titles come back paged like the list endpoints, so the page is passed alongside the
     * movie id.
     */
    @GET("movie/{movie_id}/similar")
    Call<MovieResponse> getSimilarMovies(@Path("movie_id") int movieId, @Query("api_key") String apiKey,
                                         @Query("page") int page);

    @GET("tv/popular")
    Call<TvShowResponse> getPopularTvShows(@Query("api_key") String apiKey, @Query("page") int page);

    /**
     * Same shape as getMovies, but the year filter is first_air_date_year, the year a show first
     * aired, instead of the primary release year.
     */
    @GET("discover/tv")
    Call<TvShowResponse> getTvShows(@Query("api_key") String apiKey, @Query("page") int page,
                                    @Query("with_genres") String genre,
                                    @Query("first_air_date_year") Integer year,
                                    @Query("sort_by") String sortBy,
                                    @Query("include_adult") boolean includeAdult);

    @GET("genre/tv/list")
    Call<GenreResponse> getTvGenres(@Query("api_key") String apiKey);

    @GET("search/tv")
    Call<TvShowResponse> searchTvShows(@Query("api_key") String apiKey, @Query("query") String query,
                                       @Query("page") int page, @Query("include_adult") boolean includeAdult);

    @GET("tv/{tv_id}")
    Call<TvShow> getTvShowDetails(@Path("tv_id") int tvId, @Query("api_key") String apiKey);

    @GET("tv/{tv_id}/content_ratings")
    Call<TvContentRatingsResponse> getTvContentRatings(@Path("tv_id") int tvId, @Query("api_key") String apiKey);

    @GET("tv/{tv_id}/external_ids")
    Call<ExternalIds> getTvExternalIds(@Path("tv_id") int tvId, @Query("api_key") String apiKey);

    /**
     * Takes two path values, the show id and the season number, and returns one season parsed into
     * the nested TvShow.Season type.
     */
    @GET("tv/{tv_id}/season/{season_number}")
    Call<TvShow.Season> getTvSeasonDetails(@Path("tv_id") int tvId, @Path("season_number") int seasonNumber,
                                           @Query("api_key") String apiKey);
}
