/*
 * Stores responses into the shared cache as they pass through the OkHttp chain. After the network
 * call returns, a response is kept only for GET requests with none of the configured query
 * parameters set, and, when the request carries a Retrofit Invocation tag, only if the service
 * method has CachePolicy. The body is teed so the cache entry is written as the caller reads it;
 * the entry completes at end of stream and is aborted on a read error or an early close that
 * cannot drain the rest. Any exception while caching is printed and the unmodified network
 * response is returned.
 */
package com.dralafen.net;

import retrofit2.Invocation;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import com.app.http.common.util.CacheLog;
import com.app.http.common.util.StringUtils;

import okhttp3.CacheDelegate;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.internal.Util;
import okhttp3.internal.cache.CacheRequest;
import okhttp3.internal.cache.CacheStrategy;
import okhttp3.internal.http.HttpHeaders;
import okhttp3.internal.http.HttpMethod;
import okhttp3.internal.http.RealResponseBody;

import okio.Buffer;
import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;
import okio.Sink;
import okio.Source;
import okio.Timeout;

public class CacheInterceptor implements Interceptor {

    private CacheDelegate cache;
    private String[] cacheParams;

    public CacheInterceptor(CacheDelegate cache, String[] cacheParams) {
        this.cache = cache;
        this.cacheParams = cacheParams;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        // An equivalent URL, set later as the request of the stored copy.
        HttpUrl url = request.url().newBuilder().build();

        // The network call always happens first; the caching decision never changes what is sent.
        Response networkResponse = chain.proceed(request);


        boolean isCache = true;

        if (isCache && !request.method().equals("GET")) {//只缓存GET方法
            isCache = false;
        }

        // The loop needs cacheParams to be non-null here, unlike CacheCall, which checks it.
        for (String cacheParam : cacheParams) {
            String param = request.url().queryParameter(cacheParam);
            if (StringUtils.isNotEmpty(param)) {
                isCache = false;
                break;
            }
        }

        // Requests without an Invocation tag stay cacheable when they are GET; tagged ones need a
        // CachePolicy on the called method.
        if (isCache) {
            Invocation tag = request.tag(Invocation.class);
            if (tag != null) {
                if (tag.method().getAnnotation(CachePolicy.class) != null) {
                    isCache = true;
                } else {
                    isCache = false;
                }
            }
        }


        Response result = networkResponse;
        if (isCache && HttpHeaders.hasBody(networkResponse)) {

            try {
                // The stored copy has its Vary headers removed and carries the rebuilt request
                // URL.
                Response cacheResponse = networkResponse.newBuilder()
                        .headers(networkResponse.headers()
                                .newBuilder().removeAll("Vary").build())
                        .request(request.newBuilder().url(url).build())
                        .build();

                // put cache
                CacheRequest cacheRequest = putCache(cacheResponse, request, this.cache);

                if (cacheRequest != null) {
                    CacheLog.log("写入缓存成功");
                }

                // replace body
                result = wrapResponseBody(cacheRequest, cacheResponse);


            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        return result;

    }


    /**
     * Returns null when there is no cache or OkHttp's CacheStrategy rules the response not
     * cacheable, in which case the caller returns the response unchanged.
     */
    private CacheRequest putCache(Response response, Request request, CacheDelegate cache) throws IOException {
        if (cache == null) {
            return null;
        }

        if (!CacheStrategy.isCacheable(response, request)) {
            if (HttpMethod.invalidatesCache(request.method())) {
                try {
                    cache.remove(request);
                } catch (IOException ignored) {
                    // The cache cannot be written.
                }
            }
            return null;
        }

        return cache.put(response);
    }


    /**
     * Replaces the body with one that copies every byte read by the caller into the cache entry's
     * sink.
     */
    private Response wrapResponseBody(final CacheRequest cacheRequest, Response response) throws IOException {
        if (cacheRequest == null) {
            return response;
        }

        Sink cacheBodyUnbuffered = cacheRequest.body();
        if (cacheBodyUnbuffered == null) {
            return response;
        }

        final BufferedSource source = response.body().source();
        final BufferedSink cacheBody = Okio.buffer(cacheBodyUnbuffered);

        Source fromSource = new Source() {
            boolean finished;

            @Override
            public long read(Buffer sink, long byteCount) throws IOException {
                long bytesRead;
                try {
                    // A read error aborts the entry once, so a partial body is never committed.
                    bytesRead = source.read(sink, byteCount);
                } catch (IOException e) {
                    if (!finished) {
                        finished = true;
                        cacheRequest.abort();
                    }
                    throw e;
                }

                // Reaching end of stream closes the cache sink, which completes the entry.
                if (bytesRead == -1) {
                    if (!finished) {
                        finished = true;
                        cacheBody.close();
                    }
                    return -1;
                }

                // Copies only the bytes just read from the end of sink, e.g. size 140 after
                // reading 40 gives offset 100 and length 40.
                sink.copyTo(cacheBody.buffer(), sink.size() - bytesRead, bytesRead);
                cacheBody.emitCompleteSegments();
                return bytesRead;
            }

            @Override
            public Timeout timeout() {
                return source.timeout();
            }

            @Override
            public void close() throws IOException {
                // On an early close, the remaining body is drained for up to 100 ms so the entry
                // can finish through the end-of-stream path; if draining fails, the entry is
                // aborted.
                if (!finished && !Util.discard(this, 100, TimeUnit.MILLISECONDS)) {
                    finished = true;
                    cacheRequest.abort();
                }
                source.close();
            }
        };

        // The new body keeps the original Content-Type and content length.
        return response.newBuilder()
                .body(new RealResponseBody(response.headers().get("Content-Type"),
                        HttpHeaders.contentLength(response.headers()),
                        Okio.buffer(fromSource)))
                .build();
    }


}
