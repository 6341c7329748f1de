package com.syvetor.biwho.net;

import android.content.Context;

import com.syvetor.biwho.LGBTWhoApplication;
import com.syvetor.biwho.model.TokenInfo;

import java.io.IOException;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * On a 401, renews the session with ApiClient.revokeToken() and sends the call again with the new
 * token (query parameter "token" for GET, form field "token" for POST). When renewal fails the
 * 401 goes on to BaseCallback.
 */
public class RevokeTokenInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Response response = chain.proceed(request);
        String token = tokenOf(request);
        if (token == null || request.url().encodedPath().endsWith("revoke_token")) {
            return response;
        }
        // Twice at most: a session that another call renewed meanwhile may have run out too.
        for (int i = 0; i < 2 && response.code() == 401; i++) {
            token = renewedToken(token);
            if (token == null) {
                return response;
            }
            response.close();
            response = chain.proceed(withToken(request, token));
        }
        return response;
    }

    /** The token to use after the server refused this one (null when the session cannot be renewed). */
    private static String renewedToken(String refused) throws IOException {
        synchronized (RevokeTokenInterceptor.class) {
            String stored = LGBTWhoApplication.getGlobalContext().getSharedPreferences("setting", Context.MODE_PRIVATE).getString("token", "");
            // Another call may have renewed the session meanwhile
            if (!stored.equals(refused)) {
                return stored;
            }
            TokenInfo tokenInfo = ApiClient.revokeToken();
            return tokenInfo == null ? null : tokenInfo.token;
        }
    }

    private static String tokenOf(Request request) {
        String token = request.url().queryParameter("token");
        if (token == null && request.body() instanceof FormBody) {
            FormBody form = (FormBody) request.body();
            for (int i = 0; i < form.size(); i++) {
                if ("token".equals(form.name(i))) {
                    token = form.value(i);
                }
            }
        }
        return token;
    }

    private static Request withToken(Request request, String token) {
        HttpUrl url = request.url();
        if (url.queryParameter("token") != null) {
            return request.newBuilder().url(url.newBuilder().setQueryParameter("token", token).build()).build();
        }
        FormBody form = (FormBody) request.body();
        FormBody.Builder builder = new FormBody.Builder();
        for (int i = 0; i < form.size(); i++) {
            builder.add(form.name(i), "token".equals(form.name(i)) ? token : form.value(i));
        }
        return request.newBuilder().method(request.method(), builder.build()).build();
    }
}
