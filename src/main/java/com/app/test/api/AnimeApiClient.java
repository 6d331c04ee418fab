/*
 * Hands out one shared Retrofit service for the anime catalogue. It is built on the first call and
 * then returned from the cached field, and Gson turns each JSON reply into the model classes.
 */
package com.app.test.api;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/** The shared client of the anime catalogue API. */
public class AnimeApiClient {
    private static final String BASE_URL = "https://anime-api.example/api/";
    private static AnimeApiService apiService;

    public static AnimeApiService getApiService() {
        if (apiService == null) {
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(BASE_URL)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
            apiService = retrofit.create(AnimeApiService.class);
        }
        return apiService;
    }
}
