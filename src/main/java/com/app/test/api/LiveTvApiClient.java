/*
 * Builds the live TV Retrofit services lazily, each on its own base URL. One OkHttp client with
 * 30-second connect and read timeouts is made once and shared by both. Each getter caches its
 * service in a static field, so retrofit() runs only while that field is still null.
 */
package com.app.test.api;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the live TV services on first use: TV Now (which also fetches CDN Live's list by full URL)
 * and DDL. Both share one HTTP client.
 */
public class LiveTvApiClient {
    private static final String TVNOW_BASE_URL = "https://tvnow.to/";
    private static final String DDL_BASE_URL = "https://ddl.example/";
    private static OkHttpClient client;
    private static LiveTvApiService tvnowApiService;
    private static DDLApiService ddlApiService;

    public static LiveTvApiService getTVNowApiService() {
        if (tvnowApiService == null) {
            tvnowApiService = retrofit(TVNOW_BASE_URL).create(LiveTvApiService.class);
        }
        return tvnowApiService;
    }

    public static DDLApiService getDDLApiService() {
        if (ddlApiService == null) {
            ddlApiService = retrofit(DDL_BASE_URL).create(DDLApiService.class);
        }
        return ddlApiService;
    }

    /**
     * Creates the shared client only on its first use, so the second service reuses the same
     * connection pool and timeouts. A fresh Retrofit instance is built on every call, but the
     * getters call this only to fill an empty field.
     */
    private static Retrofit retrofit(String baseUrl) {
        if (client == null) {
            client = new OkHttpClient.Builder()
                    .connectTimeout(30, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .build();
        }
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }
}
