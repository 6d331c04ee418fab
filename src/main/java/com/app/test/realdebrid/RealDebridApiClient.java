/*
 * Builds one shared Retrofit service for the remote API the first time it is requested and hands
 * back that same instance afterwards. Requests go through an OkHttp client with 30-second connect,
 * read and write timeouts, and Gson maps the JSON bodies onto the response classes.
 */
package com.app.test.realdebrid;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RealDebridApiClient {
    private static final String BASE_URL = "https://api.real-debrid.com/";
    private static RealDebridApiService apiService;

    public static RealDebridApiService getApiService() {
        if (apiService == null) {
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(30, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .writeTimeout(30, TimeUnit.SECONDS)
                    .build();

            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(BASE_URL)
                    .client(client)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();

            // Retrofit generates the implementation of the annotated interface here; keeping it in
            // the static field lets every caller reuse it.
            apiService = retrofit.create(RealDebridApiService.class);
        }
        return apiService;
    }
}
