/*
 * OkHttp interceptor that stamps every outgoing request with app type, version and device headers
 * before passing it on; ApiClient.init installs it ahead of RevokeTokenInterceptor.
 */
package com.syvetor.biwho.net;

import android.content.Context;

import com.syvetor.biwho.LGBTWhoApplication;
import com.syvetor.biwho.utils.MarketUtils;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class AddHeaderInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request originalRequest = chain.request();
        Request.Builder builder = originalRequest.newBuilder();
        // header() replaces any header of the same name; a version such as 1.2.3 is sent as 123,
        // and the device id is an empty string until device_token is stored.
        Request request
                = builder.header("X-APP-TYPE", "2")
                .header("X-APP-VERSION", MarketUtils.GetClientVersion(LGBTWhoApplication.getGlobalContext()).replace(".", ""))
                .header("X-DEVICE-ID", LGBTWhoApplication.getGlobalContext().getSharedPreferences("setting", Context.MODE_PRIVATE).getString("device_token", ""))
                .header("X-APP-DEVICE", MarketUtils.getTelImei(LGBTWhoApplication.getGlobalContext()))
                .build();
        return chain.proceed(request);
    }
}
