/*
 * OkHttp interceptor that replaces a request body with RSA-encrypted text before the request
 * continues down the chain. A request is selected either by a CL-ENCRYPT header of "1" on a POST,
 * or by the EncryptRequest annotation on the Retrofit method held in the request's Invocation tag.
 * For a selected request, the body is read as UTF-8, encrypted by RsaEncryptor and rebuilt with
 * the original content type, and a cl_encrypt=1 query parameter is added.
 */
package com.app.http;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.Buffer;

public class EncryptionInterceptor implements Interceptor {
    private RsaEncryptor encryptor;

    public EncryptionInterceptor(RsaEncryptor encryptor) {
        this.encryptor = encryptor;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        // The header test runs first, and the annotation lookup runs only when the header does not
        // already select the request.
        boolean encrypt = "1".equals(request.header("CL-ENCRYPT")) && "POST".equals(request.method());
        if (!encrypt) {
            // Requests without a Retrofit Invocation tag skip the annotation check and go out
            // unchanged.
            retrofit2.Invocation apiMethod = request.tag(retrofit2.Invocation.class);
            if (apiMethod != null) {
                EncryptRequest encryptRequest = apiMethod.method().getAnnotation(EncryptRequest.class);
                encrypt = encryptRequest != null;
            }
        }

        return encrypt ? encryptRequest(request, chain) : chain.proceed(request);
    }

    // 加密请求参数
    private Response encryptRequest(Request request, Chain chain) throws IOException {
        RequestBody requestBody = request.body();

        // Multipart 请求不加密
        if (requestBody == null || requestBody instanceof MultipartBody) {
            // A request without a body also passes through unchanged and still carries its
            // CL-ENCRYPT header.
            return chain.proceed(request);
        }

        Request.Builder builder = request.newBuilder();
        // The marker header is removed from the outgoing request, and the query parameter added
        // below carries the flag instead.
        builder.removeHeader("CL-ENCRYPT");

        Request encryptedRequest;
        Buffer writer = new Buffer();
        try {
            requestBody.writeTo(writer);
            String srcBody = writer.readString(StandardCharsets.UTF_8);
            // Any failure here, such as a public key that could not be loaded, is wrapped in an
            // IOException below.
            String encryptBody = encryptor.encrypt(srcBody);
            // The original method and content type are kept; only the body text changes.
            builder.method(request.method(), RequestBody.create(requestBody.contentType(), encryptBody));

            HttpUrl url = request.url().newBuilder().addQueryParameter("cl_encrypt", "1").build();
            builder.url(url);

            encryptedRequest = builder.build();
        } catch (Exception e) {
            // 出错时中止请求
            throw new IOException("request encryption failed", e);
        } finally {
            writer.close();
        }

        return chain.proceed(encryptedRequest);
    }
}
