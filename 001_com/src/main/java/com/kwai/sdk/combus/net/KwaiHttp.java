/*
 * Builds Retrofit service proxies on one shared Retrofit instance using Gson and RxJava 2
 * adapters. The base URL is read from NetConfig on every call, and the instance is rebuilt when it
 * differs, so a changed server_url setting takes effect on the next getService.
 */
package com.kwai.sdk.combus.net;

import com.google.gson.Gson;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Makes the Retrofit services, on the server NetConfig names (rebuilt when that changes).
 */
public class KwaiHttp {
    private static final KwaiHttp INSTANCE = new KwaiHttp();
    private Retrofit retrofit;

    public static KwaiHttp ins() {
        return INSTANCE;
    }

    /**
     * Synchronized so two callers never build the instance at once or see one half replaced.
     */
    public synchronized <T> T getService(Class<T> service) {
        String baseUrl = NetConfig.getBaseUrl();
        if (retrofit == null || !retrofit.baseUrl().toString().equals(baseUrl)) {
            // An unset server_url gives "/" from NetConfig, which the Retrofit builder rejects
            // with an exception.
            retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .addConverterFactory(GsonConverterFactory.create(new Gson()))
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build();
        }
        return retrofit.create(service);
    }
}
