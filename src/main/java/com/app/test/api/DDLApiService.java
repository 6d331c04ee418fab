package com.app.test.api;

import com.app.test.models.DDLChannelResponse;
import com.app.test.models.DDLLinkResponse;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Url;

/** DDL's channel list, and the stream of one channel from the links URL the list gave it. */
public interface DDLApiService {
    @GET("channels")
    Call<List<DDLChannelResponse>> getDDLChannels();

    @GET
    Call<DDLLinkResponse> getDDLLink(@Url String linksUrl);
}
