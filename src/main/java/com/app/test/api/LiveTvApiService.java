package com.app.test.api;

import com.app.test.models.CDNLiveResponse;
import com.app.test.models.TVNowLinkResponse;
import com.app.test.models.TVNowResponse;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Url;

/** TV Now's channel list and per-channel links (tvnow.to/api/pk/{pk_id}), and CDN Live's list by its full URL. */
public interface LiveTvApiService {
    @GET("api/channels")
    Call<TVNowResponse> getTVNowChannels();

    @GET("api/pk/{pkId}")
    Call<TVNowLinkResponse> getTVNowLink(@Path("pkId") int pkId);

    @GET
    Call<CDNLiveResponse> getCDNLiveChannels(@Url String url);
}
