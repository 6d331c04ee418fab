/*
 * Declares the HTTP endpoints as Retrofit calls: device-code authorization, the token exchange,
 * the user profile, link unrestricting, and torrent adding, file selection and status. Each method
 * returns an unstarted Call that the caller runs with enqueue. Authenticated methods take the
 * whole Authorization header value, so callers pass "Bearer " plus the token. Form-encoded POSTs
 * send their arguments as body fields, and GETs send them as query parameters.
 */
package com.app.test.realdebrid;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface RealDebridApiService {

    // Authentication
    @GET("oauth/v2/device/code")
    Call<RealDebridAuthResponse> getDeviceCode(
            @Query("client_id") String clientId,
            @Query("new_credentials") String newCredentials
    );

    /**
     * Polled with the device code from getDeviceCode; the manager treats a 403 reply as not yet
     * approved rather than as a failure.
     */
    @GET("oauth/v2/device/credentials")
    Call<RealDebridTokenResponse> getDeviceCredentials(
            @Query("client_id") String clientId,
            @Query("code") String code
    );

    @FormUrlEncoded
    @POST("oauth/v2/token")
    Call<RealDebridTokenResponse> refreshToken(
            @Field("client_id") String clientId,
            @Field("client_secret") String clientSecret,
            @Field("code") String code,
            @Field("grant_type") String grantType
    );

    // User
    @GET("rest/1.0/user")
    Call<RealDebridUserInfo> getUserInfo(@Header("Authorization") String token);

    // Unrestrict
    @FormUrlEncoded
    @POST("rest/1.0/unrestrict/link")
    Call<RealDebridUnrestrictResponse> unrestrictLink(
            @Header("Authorization") String token,
            @Field("link") String link
    );

    // Torrents
    @FormUrlEncoded
    @POST("rest/1.0/torrents/addMagnet")
    Call<RealDebridTorrentAddResponse> addMagnet(
            @Header("Authorization") String token,
            @Field("magnet") String magnet
    );

    /**
     * files is one form field; the manager sends either a single numeric file id taken from the
     * torrent info or the word all.
     */
    @FormUrlEncoded
    @POST("rest/1.0/torrents/selectFiles/{id}")
    Call<Void> selectFiles(
            @Header("Authorization") String token,
            @Path("id") String torrentId,
            @Field("files") String files
    );

    @GET("rest/1.0/torrents/info/{id}")
    Call<RealDebridTorrentInfo> getTorrentInfo(
            @Header("Authorization") String token,
            @Path("id") String torrentId
    );
}
