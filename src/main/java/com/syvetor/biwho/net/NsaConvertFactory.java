/*
 * A Retrofit converter factory that hands most response types straight to gson. For a
 * parameterized type whose first argument is Void, the body is read as Result<JsonElement>, and a
 * new Result<Void> is built from status, result and error, with no data.
 */
package com.syvetor.biwho.net;

import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;

import java.lang.annotation.Annotation;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Turns the server's JSON ({"status":..,"result":..,"data":..,"error":..}) into Result<T> with gson.
 * For Result<Void> whatever "data" holds is dropped, so callers always get a null data.
 */
public class NsaConvertFactory extends Converter.Factory {
    /**
     * Does the actual JSON work for both paths.
     */
    private final GsonConverterFactory gsonFactory = GsonConverterFactory.create();

    public static NsaConvertFactory create() {
        return new NsaConvertFactory();
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        // Any parameterized type whose first type argument is Void takes this path, not only
        // Result.
        if (type instanceof ParameterizedType && ((ParameterizedType) type).getActualTypeArguments()[0] == Void.class) {
            // JsonElement accepts any JSON value, so "data" parses whatever it holds and is then
            // thrown away.
            Type any = TypeToken.getParameterized(Result.class, JsonElement.class).getType();
            final Converter<ResponseBody, ?> delegate = gsonFactory.responseBodyConverter(any, annotations, retrofit);
            return new Converter<ResponseBody, Result<Void>>() {
                @Override
                public Result<Void> convert(ResponseBody body) throws java.io.IOException {
                    Result<?> r = (Result<?>) delegate.convert(body);
                    // Only these three fields are copied across.
                    return new Result<Void>(r.status, r.result, r.error);
                }
            };
        }
        // Every other type is decoded by gson directly.
        return gsonFactory.responseBodyConverter(type, annotations, retrofit);
    }
}
