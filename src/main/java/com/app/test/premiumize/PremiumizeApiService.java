/*
 * Declares the Retrofit endpoints the manager calls. Each method returns an unexecuted Call, sends
 * the key as the apikey query parameter, and lets Gson map the JSON reply into the named response
 * type.
 */
package com.app.test.premiumize;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface PremiumizeApiService {

    // API Key validation via account/info
    @GET("account/info")
    Call<PremiumizeUserInfo> checkApiKey(@Query("apikey") String apiKey);

    /**
     * A form-encoded POST, so the magnet link travels in the request body as field src rather than
     * in the URL.
     */
    @FormUrlEncoded
    @POST("transfer/create")
    Call<PremiumizeTransferResponse> createTransfer(
            @Query("apikey") String apiKey,
            @Field("src") String magnetLink
    );

    @FormUrlEncoded
    @POST("transfer/directdl")
    Call<PremiumizeDirectDlResponse> getDirectLink(
            @Query("apikey") String apiKey,
            @Field("src") String fileId
    );

    /**
     * The folder id goes in the id query parameter; the reply lists that folder's items.
     */
    @GET("folder/list")
    Call<PremiumizeFolderListResponse> getFolderList(
            @Query("apikey") String apiKey,
            @Query("id") String folderId
    );

    @GET("transfer/list")
    Call<PremiumizeTransferList> getTransfers(
            @Query("apikey") String apiKey
    );
}
