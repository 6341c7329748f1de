/*
 * Keeps the single ApiService the app shares and wraps two calls around it. init must run first,
 * because every method goes through sApiService, which is null until then. loginUser adapts the
 * login answer to a Void-typed callback, and revokeToken runs synchronously and stores a refreshed
 * token.
 */
package com.syvetor.biwho.net;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.Nullable;

import com.syvetor.biwho.LGBTWhoApplication;
import com.syvetor.biwho.model.Country;
import com.syvetor.biwho.model.TokenInfo;
import com.syvetor.biwho.model.UserInfo;
import com.syvetor.biwho.utils.MD5;
import com.syvetor.biwho.utils.MarketUtils;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class ApiClient {
    /**
     * Default root; Retrofit needs it to end in a slash so that relative paths such as v1/user
     * resolve beneath it.
     */
    private static final String API_BASE_URL = "https://api.datingapp.example/";
    private static ApiService sApiService;
    private static String sBaseUrl;

    public static void init() {
        // A setting points the app at another server (e.g. the local stand-in)
        sBaseUrl = System.getProperty("biwho.api_base_url", API_BASE_URL);
        // Application interceptors run in the order they are added, so AddHeaderInterceptor's
        // headers are already on the request that RevokeTokenInterceptor sees; both share the
        // 10-second connect and read limits.
        OkHttpClient.Builder httpClient = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .addInterceptor(new AddHeaderInterceptor())
                .addInterceptor(new RevokeTokenInterceptor());

        // NsaConvertFactory is the only converter, so it alone turns response bodies into the
        // Result wrappers ApiService declares.
        Retrofit.Builder builder = new Retrofit.Builder()
                .baseUrl(sBaseUrl)
                .client(httpClient.build())
                .addConverterFactory(NsaConvertFactory.create());

        Retrofit retrofit = builder.build();
        sApiService = retrofit.create(ApiService.class);
    }

    public static void listCountries(Callback<Result<List<Country>>> cb) {
        sApiService.listCountries().enqueue(cb);
    }

    @SuppressWarnings("unchecked")
    public static void loginUser(String emailString, String passwordString, final Callback<Result<Void>> cb) {
        // Same nonce scheme as ActivityLogin: md5(encrypt(password) + nonce); the profile in the answer is dropped
        String nonce = String.valueOf(System.currentTimeMillis() / 1000);
        // Integer division gives whole seconds, and the same nonce travels both as a query
        // parameter and inside the hash.
        sApiService.loginUser(emailString, MD5.getMD5(MarketUtils.encrypt(passwordString) + nonce), nonce)
                .enqueue(new Callback<Result<UserInfo>>() {
                    @Override
                    public void onResponse(Call<Result<UserInfo>> call, Response<Result<UserInfo>> response) {
                        Result<UserInfo> r = response.body();
                        // The raw Call cast hands the UserInfo-typed call to a Void-typed
                        // callback. A 2xx answer is rewrapped keeping status, result and error,
                        // with data becoming null; a null body stays null; any other answer passes
                        // its error body through unchanged.
                        cb.onResponse((Call) call, response.isSuccessful()
                                ? Response.success(r == null ? null : new Result<Void>(r.status, r.result, r.error), response.raw())
                                : Response.<Result<Void>>error(response.errorBody(), response.raw()));
                    }

                    @Override
                    public void onFailure(Call<Result<UserInfo>> call, Throwable t) {
                        cb.onFailure((Call) call, t);
                    }
                });
    }

    /**
     * Runs execute() on the calling thread, so keep it off the Android main thread; it returns
     * null when the body is missing or its status is not 200, and it propagates IOException.
     */
    @Nullable
    public static TokenInfo revokeToken() throws IOException {
        SharedPreferences sp = LGBTWhoApplication.getGlobalContext().getSharedPreferences("setting", Context.MODE_PRIVATE);
        String token = sp.getString("token", "");
        String secret = sp.getString("secret", "");
        Response<Result<TokenInfo>> response = sApiService.revokeToken(token, secret).execute();
        Result<TokenInfo> result = response.body();
        if (result != null && result.isSuccessful()) {
            TokenInfo tokenInfo = result.data;
            MarketUtils.saveTokenInfo(tokenInfo);
            return tokenInfo;
        }
        return null;
    }

    /**
     * Holds null until init has run.
     */
    public static String getBaseUrl() {
        return sBaseUrl;
    }

    public static ApiService getApiService() {
        return sApiService;
    }

}
