/*
 * Builds the client lazily on the first call. The call holds the class lock, so concurrent first
 * calls still share one instance. That instance has 10-second connect and read timeouts.
 */
package com.lordator.happyzebra.ar.tool;

import android.content.Context;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * The one OkHttpClient that HttpUtils sends every AR request through.
 */
public class InitClient {
    private static OkHttpClient client;

    public static synchronized OkHttpClient getInstance(Context context) {
        if (client == null) {
            client = new OkHttpClient.Builder()
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(10, TimeUnit.SECONDS)
                    .build();
        }
        return client;
    }
}
