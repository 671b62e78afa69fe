/*
 * Shares one OkHttpClient, with a 15 s connect timeout and a 30 s read timeout, across every
 * Retrofit instance it builds.
 */
package com.net;

import com.fenvilor.gamemaniasport.BuildConfig;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

public class NetHttpsUtils {

    private static final NetHttpsUtils INSTANCE = new NetHttpsUtils();

    /**
     * A single client means every call uses the same connection pool and dispatcher.
     */
    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build();

    public static NetHttpsUtils getInstance() {
        return INSTANCE;
    }

    /**
     * A Retrofit for BASE_API_URL; a system property of that name points it at another server.
     */
    public Retrofit getRetrofit() {
        // A new Retrofit is built on each call, so a changed system property takes effect on the
        // next request.
        return new Retrofit.Builder()
                .baseUrl(System.getProperty("BASE_API_URL", BuildConfig.BASE_API_URL))
                .client(client)
                .build();
    }
}
