package com.dd.limocar.network;

import android.os.Handler;
import android.os.Looper;

import com.dd.limocar.essentials.Constants;

import retrofit2.Retrofit;

/**
 * Retrofit clients for the passenger back end and for the directions service. The base URLs are
 * settings: the system properties limocar.api.url and limocar.maps.url, defaulting to Constants
 * and to the public directions host. Callbacks are delivered on the main thread.
 */
public class ApiClient {
    public static final String API_URL_PROPERTY = "limocar.api.url";
    public static final String MAPS_URL_PROPERTY = "limocar.maps.url";
    private static final String MAPS_URL = "https://maps.googleapis.com/";
    private static Retrofit retrofit;
    private static Retrofit mapRetrofit;

    public static Retrofit getClient() {
        String url = System.getProperty(API_URL_PROPERTY, Constants.BASE_URL);
        if (retrofit == null || !retrofit.baseUrl().toString().equals(withSlash(url))) {
            retrofit = build(url);
        }
        return retrofit;
    }

    public static Retrofit getMapClient() {
        String url = System.getProperty(MAPS_URL_PROPERTY, MAPS_URL);
        if (mapRetrofit == null || !mapRetrofit.baseUrl().toString().equals(withSlash(url))) {
            mapRetrofit = build(url);
        }
        return mapRetrofit;
    }

    private static Retrofit build(String url) {
        return new Retrofit.Builder()
                .baseUrl(withSlash(url))
                .callbackExecutor(command -> new Handler(Looper.getMainLooper()).post(command))
                .build();
    }

    private static String withSlash(String url) {
        return url.endsWith("/") ? url : url + "/";
    }
}
