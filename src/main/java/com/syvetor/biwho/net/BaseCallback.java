/*
 * Base Retrofit callback that unwraps Result<T>. Subclasses get onSuccess with the data only when
 * the HTTP answer is 2xx and the body's status is 200. Every other outcome, transport errors
 * included, goes to onFail, whose default logs and informs the user; an override can call super to
 * keep that handling.
 */
package com.syvetor.biwho.net;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.annotation.Nullable;
import android.widget.Toast;

import com.syvetor.biwho.LGBTWhoApplication;
import com.syvetor.biwho.R;
import com.syvetor.biwho.activity.ActivityLogOrReg;
import com.syvetor.biwho.utils.MarketUtils;
import com.syvetor.biwho.utils.VLog;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public abstract class BaseCallback<T> implements Callback<Result<T>> {
    /**
     * Final so that subclasses cannot skip the unwrapping; a 2xx reply with a null body also
     * counts as a failure.
     */
    @Override
    public final void onResponse(Call<Result<T>> call, Response<Result<T>> response) {
        if (response.isSuccessful()) {
            Result<T> result = response.body();
            if (result != null && result.isSuccessful()) {
                onSuccess(call, result.data);
            } else {
                onFail(call, null, response);
            }
        } else {
            onFail(call, null, response);
        }
    }

    @Override
    public final void onFailure(Call<Result<T>> call, Throwable t) {
        onFail(call, t, null);
    }

    protected abstract void onSuccess(Call<Result<T>> call, T result);

    protected void onFail(Call<Result<T>> call, @Nullable Throwable t, @Nullable Response<Result<T>> response) {
        VLog.w("onFail, t: %s, response: %s", t, response);
        Context context = LGBTWhoApplication.getInstance().getApplicationContext();

        // A null response only comes from onFailure here, so both tests mean the request never got
        // an HTTP answer.
        if (t != null || response == null) {
            Toast.makeText(context, R.string.network_error, Toast.LENGTH_SHORT).show();
            return;
        }
        if (!response.isSuccessful()) {
            if (response.code() == 401) {
                // Session is no longer valid: drop the stored user and go back to login
                SharedPreferences sp = context.getSharedPreferences("setting", Context.MODE_PRIVATE);
                MarketUtils.ClearUserInfo(sp);
                Intent i = new Intent(context, ActivityLogOrReg.class);
                // NEW_TASK is required when starting an activity from the application context, and
                // CLEAR_TASK drops the existing back stack so the user cannot return to stale
                // screens.
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                context.startActivity(i);
            } else {
                // Other HTTP errors just show the bare code, such as 500.
                Toast.makeText(context, String.valueOf(response.code()), Toast.LENGTH_SHORT).show();
            }
            return;
        }

        Result<T> result = response.body();
        // A 2xx reply whose status is not 200 shows the server's error text; a null body shows
        // nothing.
        if (result != null && !result.isSuccessful()) {
            Toast.makeText(context, result.error, Toast.LENGTH_SHORT).show();
            return;
        }
    }
}
