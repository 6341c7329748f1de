package com.syvetor.biwho.net;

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
        String oldToken = tokenOf(request);
        if (response.code() != 401 || oldToken == null
                || request.url().encodedPath().endsWith("revoke_token")) {
            return response;
        }
        String newToken;
        synchronized (RevokeTokenInterceptor.class) {
            newToken = LGBTWhoApplication.getGlobalContext().getSharedPreferences("setting", 0).getString("token", "");
            // Another call may have renewed the session meanwhile
            if (newToken.equals(oldToken)) {
                TokenInfo tokenInfo = ApiClient.revokeToken();
                if (tokenInfo == null) {
                    return response;
                }
                newToken = tokenInfo.token;
            }
        }
        response.close();
        return chain.proceed(withToken(request, newToken));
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
