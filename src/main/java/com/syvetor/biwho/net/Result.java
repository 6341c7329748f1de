/*
 * Envelope around every ApiService answer: a status code, a result string, and either data or an
 * error text, since each constructor nulls the other one.
 */
package com.syvetor.biwho.net;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public class Result<T> {
    public final int status;
    public final String result;

    @Nullable
    public final T data;

    @Nullable
    public final String error;

    public Result(int status, String result, @NonNull T data) {
        this.status = status;
        this.result = result;
        this.data = data;
        this.error = null;
    }

    public Result(int status, String result, @NonNull String error) {
        this.status = status;
        this.result = result;
        this.data = null;
        this.error = error;
    }

    /**
     * Only status 200 counts, whatever the HTTP code was.
     */
    public boolean isSuccessful() {
        return status == 200;
    }
}
