/*
 * Sets per-call connect, read and write timeouts, in milliseconds, before the request continues
 * down the OkHttp chain. Each value starts from the chain's current setting. A positive value from
 * the Timeout annotation on the Retrofit service method replaces it. A matching non-empty request
 * header replaces both. The three control headers are then stripped from the request before it is
 * sent.
 */
package com.app.http;

import android.text.TextUtils;

import retrofit2.Invocation;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 提供方法上的超时时间,可以使用{@link Timeout}注解, 或者headers中添加以下三个字段. 优先使用headers中的值
 * <p>
 * CONNECT-TIMEOUT   <p>
 * READ-TIMEOUT <p>
 * WRITE-TIMEOUT <p>
 * 上面三个字段, 单位都是毫秒<p>
 */
public class TimeoutInterceptor implements Interceptor {
    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        int connectTimeout = chain.connectTimeoutMillis();
        int readTimeout = chain.readTimeoutMillis();
        int writeTimeout = chain.writeTimeoutMillis();
        String connectTimeoutValue = request.header("CONNECT-TIMEOUT");
        String readTimeoutValue = request.header("READ-TIMEOUT");
        String writeTimeoutValue = request.header("WRITE-TIMEOUT");

        Timeout timeout = null;
        // Retrofit tags its requests with the Invocation of the calling service method; a request
        // without this tag uses only headers and chain defaults.
        Invocation apiMethod = request.tag(Invocation.class);
        if (apiMethod != null) {
            timeout = apiMethod.method().getAnnotation(Timeout.class);
        }
        if (!TextUtils.isEmpty(connectTimeoutValue)) {
            // A header wins over the annotation even when it is 0, while annotation values of 0,
            // the default, are ignored. A non-numeric header makes parseInt throw
            // NumberFormatException out of intercept. Example: header "5000" with connectTimeout =
            // 10000 on the method gives 5000.
            connectTimeout = Integer.parseInt(connectTimeoutValue);
        } else if (timeout != null && timeout.connectTimeout() > 0) {
            connectTimeout = timeout.connectTimeout();
        }
        if (!TextUtils.isEmpty(readTimeoutValue)) {
            readTimeout = Integer.parseInt(readTimeoutValue);
        } else if (timeout != null && timeout.readTimeout() > 0) {
            readTimeout = timeout.readTimeout();
        }

        if (!TextUtils.isEmpty(writeTimeoutValue)) {
            writeTimeout = Integer.parseInt(writeTimeoutValue);
        } else if (timeout != null && timeout.writeTimeout() > 0) {
            writeTimeout = timeout.writeTimeout();
        }

        Request.Builder builder = request.newBuilder();
        builder.removeHeader("CONNECT-TIMEOUT");
        builder.removeHeader("READ-TIMEOUT");
        builder.removeHeader("WRITE-TIMEOUT");
        request = builder.build();
        return chain
                .withConnectTimeout(connectTimeout, TimeUnit.MILLISECONDS)
                .withReadTimeout(readTimeout, TimeUnit.MILLISECONDS)
                .withWriteTimeout(writeTimeout, TimeUnit.MILLISECONDS)
                .proceed(request);
    }
}
