package com.app.http;

import b.f;
import b.s;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支持把json转为JSONObject.
 */
class JsonConverterFactory extends f.a_2 {

    private static final MediaType JSON_MEDIA_TYPE =
            MediaType.parse("application/json; charset=UTF-8");

    @Override
    public f<ResponseBody, ?> a(Type type, Annotation[] annotations, s retrofit) {
        if (JSONObject.class.equals(type)) {
            return new f<ResponseBody, JSONObject>() {
                @Override
                public JSONObject a(ResponseBody value) throws IOException {
                    try {
                        return new JSONObject(value.string());
                    } catch (JSONException e) {
                        throw new IOException(e);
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
        if (JSONObject.class.equals(type)) {
            return new f<JSONObject, RequestBody>() {
                @Override
                public RequestBody a(JSONObject value) throws IOException {
                    return RequestBody.create(JSON_MEDIA_TYPE, value.toString());
                }
            };
        }

        return null;
    }
}
