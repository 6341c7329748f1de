package com.syvetor.biwho.net;

import android.content.SharedPreferences;
import android.support.annotation.Nullable;

import com.syvetor.biwho.LGBTWhoApplication;
import com.syvetor.biwho.model.Country;
import com.syvetor.biwho.model.TokenInfo;
import com.syvetor.biwho.utils.MarketUtils;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class ApiClient {
    private static final String API_BASE_URL = "https://api.datingapp.example/";
    private static ApiService sApiService;

    public static void init() {
        OkHttpClient.Builder httpClient = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .addInterceptor(new AddHeaderInterceptor())
                .addInterceptor(new RevokeTokenInterceptor());

        Retrofit.Builder builder = new Retrofit.Builder()
                .baseUrl(API_BASE_URL)
                .client(httpClient.build())
                .addConverterFactory(NsaConvertFactory.create());

        Retrofit retrofit = builder.build();
        sApiService = retrofit.create(ApiService.class);
    }

    public static void listCountries(Callback<Result<List<Country>>> cb) {
        sApiService.listCountries().enqueue(cb);
    }

    public static void loginUser(String emailString, String passwordString, Callback<Result<Void>> cb) {

    }

    @Nullable
    public static TokenInfo revokeToken() throws IOException {
        SharedPreferences sp = LGBTWhoApplication.getGlobalContext().getSharedPreferences("setting", 0);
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

    public static ApiService getApiService() {
        return sApiService;
    }

}
