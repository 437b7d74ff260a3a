package com.app.http;

import b.f;
import b.s;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

class StringConverterFactory extends f.a_2 {
    private static final MediaType TEXT_MEDIA_TYPE = MediaType.parse("text/plain");

    @Override
    public f<ResponseBody, ?> a(Type type, Annotation[] annotations, s retrofit) {
        if (String.class.equals(type)) {
            return new f<ResponseBody, String>() {
                @Override
                public String a(ResponseBody value) throws IOException {
                    try {
                        return value.string();
                    } finally {
                        value.close();
                    }
                }
            };
        }
        return null;
    }

    @Override
    public f<?, RequestBody> a(Type type, Annotation[] parameterAnnotations, Annotation[] methodAnnotations, s retrofit) {
        if (String.class.equals(type)) {
            return new f<String, RequestBody>() {
                @Override
                public RequestBody a(String value) throws IOException {
                    return RequestBody.create(TEXT_MEDIA_TYPE, value);
                }
            };
        }
        return null;
    }
}
