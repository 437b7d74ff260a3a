/*
 * Lets Retrofit turn response bodies into org.json JSONObject values and JSONObject arguments into
 * JSON request bodies. Each factory method offers a converter only when the requested type is
 * exactly JSONObject, and returns null otherwise so Retrofit asks the next registered factory.
 */
package com.app.http;

import retrofit2.Converter;
import retrofit2.Retrofit;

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
class JsonConverterFactory extends Converter.Factory {

    private static final MediaType JSON_MEDIA_TYPE =
            MediaType.parse("application/json; charset=UTF-8");

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        if (JSONObject.class.equals(type)) {
            return new Converter<ResponseBody, JSONObject>() {
                @Override
                public JSONObject convert(ResponseBody value) throws IOException {
                    try {
                        // Reads the whole body into memory as one string before parsing; a
                        // malformed body raises JSONException, which is rethrown as IOException so
                        // Retrofit reports it as a failed call.
                        return new JSONObject(value.string());
                    } catch (JSONException e) {
                        throw new IOException(e);
                    } finally {
                        // Closing in finally frees the body whether parsing succeeded or failed.
                        value.close();
                    }
                }
            };
        }
        return null;
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations, Annotation[] methodAnnotations, Retrofit retrofit) {
        if (JSONObject.class.equals(type)) {
            return new Converter<JSONObject, RequestBody>() {
                @Override
                public RequestBody convert(JSONObject value) throws IOException {
                    // The object is serialized with toString and sent with the UTF-8 JSON media
                    // type above.
                    return RequestBody.create(JSON_MEDIA_TYPE, value.toString());
                }
            };
        }

        return null;
    }
}
