/*
 * Each method returns an unexecuted Retrofit Call carrying the raw ResponseBody, so callers choose
 * between execute and enqueue and parse the bytes themselves.
 */
package com.net;

import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

/**
 * The game server's API; crash and notification are relative to BASE_API_URL.
 */
public interface NetApi {

    /**
     * A GET of any full URL (version.xml, the APK, a patch); the body is read as it arrives.
     */
    @Streaming
    @GET
    Call<ResponseBody> getVserion(@Url String url);

    /**
     * Sends params as form-encoded fields of a POST to "crash".
     */
    @FormUrlEncoded
    @POST("crash")
    Call<ResponseBody> sendCrash(@FieldMap Map<String, String> params);

    /**
     * Answers {"data":[{"id","title","text","ticker","subText","open":{...}}]}.
     */
    @GET("notification")
    Call<ResponseBody> notification(@QueryMap Map<String, String> params);
}
