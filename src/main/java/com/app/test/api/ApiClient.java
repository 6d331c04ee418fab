package com.app.test.api;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/** The shared TMDB client, on the same base URL MovieDetailsActivity builds its own with. */
public class ApiClient {
    private static final String BASE_URL = "https://api.themoviedb.org/3/";
    private static TMDBApiService apiService;

    public static TMDBApiService getApiService() {
        if (apiService == null) {
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(BASE_URL)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
            apiService = retrofit.create(TMDBApiService.class);
        }
        return apiService;
    }
}
