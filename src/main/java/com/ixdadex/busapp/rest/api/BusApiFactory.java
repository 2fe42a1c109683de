/*
 * Builds a Retrofit implementation of BusApi with the same setup as the booking factory: the
 * caller's interceptor, a 60-second connect timeout, 90-second read and write timeouts, and Gson
 * dates as yyyy-MM-dd HH:mm.
 */
package com.ixdadex.busapp.rest.api;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.concurrent.TimeUnit;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class BusApiFactory {
    public static GsonBuilder createGson() {
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.setDateFormat("yyyy-MM-dd HH:mm");
        return gsonBuilder;
    }

    public static BusApi createService(String url, Interceptor interceptor) {
        OkHttpClient httpClient = new OkHttpClient.Builder()
                .addInterceptor(interceptor)
                .connectTimeout(60, TimeUnit.SECONDS)
                .readTimeout(90, TimeUnit.SECONDS)
                .writeTimeout(90, TimeUnit.SECONDS)
                .build();

        // A fresh Gson and OkHttpClient per call means services built here share no connection
        // pool or converter state.
        Gson gson = createGson().create();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(url)
                .client(httpClient)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();
        return retrofit.create(BusApi.class);
    }
}
