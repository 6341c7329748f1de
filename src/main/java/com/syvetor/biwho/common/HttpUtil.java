/*
 * Sends asynchronous GETs through one shared OkHttpClient; the caller's Callback runs on an OkHttp
 * thread, not the main thread.
 */
package com.syvetor.biwho.common;

import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class HttpUtil {
    private static final String GEOCODER_HOST = "https://maps.google.cn/";
    private static final OkHttpClient client = new OkHttpClient();

    /** Sends a GET; the setting biwho.geocoder_url, when set, replaces the map geocoder's host. */
    public static void sendOkHttpRequest(String url, Callback callback) {
        String geocoder = System.getProperty("biwho.geocoder_url");
        // The host prefix is cut off slash included, so the replacement must end in a slash to
        // keep the path apart.
        if (geocoder != null && url.startsWith(GEOCODER_HOST)) {
            url = geocoder + url.substring(GEOCODER_HOST.length());
        }
        client.newCall(new Request.Builder().url(url).build()).enqueue(callback);
    }
}
