/*
 * Lazily builds one shared Retrofit service. The first getApiService call creates an OkHttp client
 * with 30-second connect, read and write timeouts, binds it to the base URL with a Gson converter,
 * and stores the generated proxy in a static field that later calls return.
 */
package com.app.test.premiumize;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class PremiumizeApiClient {
    private static final String BASE_URL = "https://www.premiumize.me/api/";
    private static PremiumizeApiService apiService;

    public static PremiumizeApiService getApiService() {
        if (apiService == null) {
            OkHttpClient okHttpClient = new OkHttpClient.Builder()
                    .connectTimeout(30, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .writeTimeout(30, TimeUnit.SECONDS)
                    .build();

            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(BASE_URL)
                    .client(okHttpClient)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();

            // Retrofit generates the interface implementation here; every PremiumizeManager built
            // afterwards reuses this one instance.
            apiService = retrofit.create(PremiumizeApiService.class);
        }
        return apiService;
    }
}
