/*
 * Builds a Retrofit implementation of ApiService on an OkHttp client that runs the caller's
 * interceptor with fixed timeouts, using a Gson converter from createGson.
 */
package com.ixdadex.busapp.rest.api;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.concurrent.TimeUnit;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class BookingApiFactory {
    /**
     * Returns the builder rather than a Gson so callers can add settings before create(); Date
     * values are written with the pattern yyyy-MM-dd HH:mm, which has minutes but no seconds or
     * zone.
     */
    public static GsonBuilder createGson() {
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.setDateFormat("yyyy-MM-dd HH:mm");
        return gsonBuilder;
    }

    /**
     * Each call builds a new OkHttpClient and Gson, so repeated calls get separate connection
     * pools; Retrofit rejects a base url whose path lacks a trailing slash.
     */
    public static ApiService createService(String url, Interceptor interceptor) {
        OkHttpClient httpClient = new OkHttpClient.Builder()
                .addInterceptor(interceptor)
                .connectTimeout(60, TimeUnit.SECONDS)
                .readTimeout(90, TimeUnit.SECONDS)
                .writeTimeout(90, TimeUnit.SECONDS)
                .build();

        Gson gson = createGson().create();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(url)
                .client(httpClient)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();
        return retrofit.create(ApiService.class);
    }
}
