/*
 * Plugs fastjson into Retrofit. Each call's declared return type gets its own
 * FastJsonResponseBodyConverter, and every request body gets a FastJsonRequestBodyConverter, so
 * this factory never declines a type.
 */
package com.syrifen.cloudcard.biz.rest;

import com.syrifen.cloudcard.base.api.okhttp3.RequestBody;
import com.syrifen.cloudcard.base.api.okhttp3.ResponseBody;
import com.syrifen.cloudcard.base.api.retrofit2.Converter;
import com.syrifen.cloudcard.base.api.retrofit2.Retrofit;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

/**
 * Retrofit's converters for JSON bodies, through fastjson.
 */
public class FastJsonConverterFactory extends Converter.Factory {
    public static FastJsonConverterFactory create() {
        return new FastJsonConverterFactory();
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        // Passing the target type lets one converter class serve Auth2, ServiceRespond and any
        // other declared return type.
        return new FastJsonResponseBodyConverter<>(type);
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations,
                                                          Annotation[] methodAnnotations, Retrofit retrofit) {
        // The type and annotations are ignored, so every @Body parameter gets the same kind of
        // converter.
        return new FastJsonRequestBodyConverter<>();
    }
}
