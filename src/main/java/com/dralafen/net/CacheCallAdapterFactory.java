/*
 * Wraps each Retrofit Call in a CacheCall that can answer from a stored HTTP response before,
 * instead of, or after the network. For GET requests whose service method carries CachePolicy with
 * a positive strategy, and whose URL has none of the configured query parameters set, enqueue
 * reads the cache on ioExecutor. It then compares the entry's age with maxAge and uses the
 * strategy number to decide whether to deliver the cached body, skip the network, or keep the
 * cached body for a network failure. Every user callback is posted through callbackExecutor, and
 * the synchronous execute path never consults the cache.
 */
package com.dralafen.net;

import retrofit2.Call;
import retrofit2.CallAdapter;
import retrofit2.Callback;
import retrofit2.Retrofit;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.concurrent.Executor;

import com.app.http.common.util.CacheLog;
import com.app.http.common.util.StringUtils;

import okhttp3.CacheDelegate;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Holds the collaborators that every adapted call shares: two executors, the cache and the list of
 * query parameter names that turn caching off.
 */
public class CacheCallAdapterFactory extends CallAdapter.Factory {

    private final Executor callbackExecutor;
    private final Executor ioExecutor;

    private CacheDelegate cache;
    /**
     * Query parameter names; if a request carries any of them with a non-empty value, CacheCall
     * skips the cache and goes straight to the network.
     */
    private String[] cacheParams;

    public CacheCallAdapterFactory(CacheDelegate cache, Executor callbackExecutor, Executor ioExecutor, String[] cacheParams) {
        this.cache = cache;
        this.callbackExecutor = callbackExecutor;
        this.ioExecutor = ioExecutor;
        this.cacheParams = cacheParams;
    }

    @Override
    public CallAdapter<?, Call<?>> get(final Type type, final Annotation[] annotations, final Retrofit retrofit) {
        // Returning null lets Retrofit try the next adapter factory for return types other than
        // Call.
        if (getRawType(type) != Call.class) return null;
        if (!(type instanceof ParameterizedType)) {
            throw new IllegalArgumentException("Call return type must be parameterized as Call<Foo> or Call<? extends Foo>");
        }

        // The upper bound of the first type argument, e.g. User for Call<? extends User>; the same
        // type is later used to convert cached bodies.
        final Type responseType = getParameterUpperBound(0, (ParameterizedType) type);

        return new CallAdapter<Object, Call<?>>() {
            @Override
            public Type responseType() {
                return responseType;
            }

            @Override
            public Call<?> adapt(Call<Object> call) {
                return createCall(call);
            }

            // Each adapted call gets its own CacheCall, but the executors, cache and parameter
            // list are shared with every other call from this factory.
            public Call<?> createCall(Call<Object> call) {
                return new CacheCall<>(callbackExecutor, ioExecutor, call, responseType(), annotations, retrofit, cache
                        , cacheParams
                );
            }
        };
    }

    /**
     * A Call decorator that keeps the cache policy of its service method and routes enqueue either
     * straight to the delegate or through the cache-first pipeline.
     */
    private static class CacheCall<T> implements Call<T> {

        private final Executor callbackExecutor;
        private final Executor ioExecutor;
        private final Call<T> delegate;

        private final Type responseType;

        private final Annotation[] annotations;
        private final Retrofit retrofit;

        private final CacheDelegate cache;
        private String[] cacheParams;

        private final Request request;
        private final HttpUrl url;
        /**
         * Both stay 0 when the method has no CachePolicy, and strategy 0 makes enqueue bypass the
         * cache.
         */
        private int strategy;
        private long maxAgeMillis;

        public CacheCall(Executor callbackExecutor, Executor ioExecutor, Call<T> delegate, Type responseType, Annotation[] annotations, Retrofit retrofit, CacheDelegate cache,
                         String[] cacheParams) {

            this.callbackExecutor = callbackExecutor;
            this.ioExecutor = ioExecutor;
            this.delegate = delegate;
            this.responseType = responseType;
            this.annotations = annotations;

            this.retrofit = retrofit;
            this.cache = cache;
            this.cacheParams = cacheParams;

            // The request is captured once here, so the cache lookup and the query parameter check
            // in enqueue see the same Request; clone builds a new instance from the cloned
            // delegate.
            this.request = delegate.request();
            if (this.request != null) {
                this.url = this.request.url();
            } else {
                this.url = null;
            }

            if (annotations != null) {
                for (int i = 0; i < annotations.length; i++) {
                    // Only the first CachePolicy is used; maxAge is converted to milliseconds,
                    // e.g. maxAge 5 with TimeUnit.MINUTES gives 300000.
                    if (annotations[i] instanceof CachePolicy) {
                        CachePolicy cacheAnnotation = (CachePolicy) annotations[i];
                        strategy = cacheAnnotation.strategy();
                        maxAgeMillis = cacheAnnotation.timeUnit().toMillis(cacheAnnotation.maxAge());
                        break;
                    }
                }
            }

        }

        /**
         * Runs the lookup on ioExecutor, then always starts the network call unless strategy 1 had
         * a fresh hit; the cached result and the network result may both reach the callback.
         */
        private void enqueueFromCache(final Callback<T> callback){
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    Response cacheResponse = null;
                    boolean isExpired = false;
                    Runnable finalRunnable = null;
                    // 1. cache
                    try {
                        cacheResponse = cache.get(request);
                        if (cacheResponse == null) {
                            isExpired = true;
                            CacheLog.log("缓存没有找到");
                        } else {
                            // Age is measured from when the response was received, e.g. received
                            // at 1000 and now 61000 gives 60000; with maxAge 30000 the entry
                            // counts as expired.
                            long freshness = System.currentTimeMillis() - cacheResponse.receivedResponseAtMillis();
                            CacheLog.log("新鲜度: " + freshness);
                            if (freshness > maxAgeMillis) {
                                isExpired = true;
                                // The expired body will not be read, so it is closed before
                                // falling through to the network.
                                cacheResponse.close();
                                CacheLog.log("缓存过期");
                            } else {
                                // Uses the same converter Retrofit uses for network bodies; a null
                                // result is treated as an unusable entry.
                                final Object cachedBody = retrofit.responseBodyConverter(responseType, annotations).convert(cacheResponse.body());
                                if (cachedBody != null) {
                                    final retrofit2.Response successResponse = retrofit2.Response.success(cachedBody);

                                    finalRunnable = new Runnable() {
                                        @Override
                                        public void run() {
                                            CacheLog.log("缓存callback");
                                            //cache data callback
                                            callback.onResponse(CacheCall.this, successResponse);
                                        }
                                    };

                                    // 8: NETWORK_ELSE_CACHE
                                    if (strategy != 8) {
                                        CacheLog.log("命中缓存: " + cacheResponse.toString());
                                        callbackExecutor.execute(finalRunnable);
                                    }else {
                                        CacheLog.log("缓存策略NETWORK_ELSE_CACHE 不进行缓存callback");
                                    }

                                    // 1: CACHE_ELSE_NETWORK
                                    if (strategy == 1){
                                        CacheLog.log("缓存策略CACHE_ELSE_NETWORK 有效时间内命中直接返回不再请求网络");
                                        return;
                                    }

                                }else {
                                    CacheLog.log("无效缓存");
                                    // Clearing the response keeps useCache false, so the network
                                    // result will be delivered.
                                    cacheResponse = null;
                                }

                            }
                        }

                    } catch (Exception e) {
                        // Any exception while reading or converting the cache falls through to a
                        // normal network request.
                        cacheResponse = null;
                        CacheLog.log("去读缓存出错");
                        e.printStackTrace();
                    }


                    // True only when a fresh entry converted to a non-null body, whether or not it
                    // was delivered (strategy 8 holds it back).
                    final boolean useCache = cacheResponse != null && !isExpired;
                    final Runnable cacheCallback = finalRunnable;
                    // 2. network
                    CacheLog.log("开始网络请求");
                    delegate.enqueue(new Callback<T>() {
                        @Override
                        public void onResponse(Call<T> call, final retrofit2.Response<T> response) {
                            CacheLog.log("请求成功");

                            // 2: CACHE_THEN_NETWORK
                            if (strategy == 2 && useCache) {
                                CacheLog.log("缓存策略CACHE_THEN_NETWORK 有效时间内命中缓存更新后不再callback");
                                return;
                            }

                            // A response that arrives after cancel is reported as an IOException
                            // rather than delivered.
                            if (delegate.isCanceled()) {
                                callbackExecutor.execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        callback.onFailure(CacheCall.this, new IOException("Canceled"));
                                    }
                                });
                            } else {
                                Runnable finalRunnable = new Runnable() {
                                    @Override
                                    public void run() {
                                        // Non-2xx responses become onFailure, so callers only see
                                        // successful bodies in onResponse.
                                        if (response.isSuccessful()) {
                                            CacheLog.log("网络callback");
                                            callback.onResponse(CacheCall.this, response);
                                        } else {
                                            callback.onFailure(CacheCall.this,
                                                    new IOException("Http code not in the range [200..300) "));
                                        }
                                    }
                                };
                                callbackExecutor.execute(finalRunnable);
                            }
                        }

                        @Override
                        public void onFailure(final Call<T> call, final Throwable t) {
                            CacheLog.log("请求失败" + t.getMessage());

                            // 8: NETWORK_ELSE_CACHE
                            if (strategy == 8 && cacheCallback != null) {
                                CacheLog.log("缓存策略NETWORK_ELSE_CACHE 请求失败使用缓存回调");
                                callbackExecutor.execute(cacheCallback);
                                return;
                            }

                            Runnable finalRunnable = new Runnable() {
                                @Override
                                public void run() {
                                    callback.onFailure(CacheCall.this, t);
                                }
                            };

                            callbackExecutor.execute(finalRunnable);
                        }
                    });
                }
            };

            // The cache read, conversion and the start of the network call all run on ioExecutor,
            // not on the caller's thread.
            ioExecutor.execute(runnable);
        }


        @Override
        public void enqueue(Callback<T> callback) {
            // response.isSuccessful()返回false的直接走onFailure

            if (callback == null) {
                // A no-op callback stands in for null, so the code below never needs null checks.
                callback = new EmptyCallback<>();
            }

            // Set when any configured query parameter has a non-empty value, e.g. with cacheParams
            // {"page"} a URL containing page=2 bypasses the cache.
            boolean isFilter = false;
            if (cacheParams != null) {
                for (String cacheParam : cacheParams) {
                    String param = request.url().queryParameter(cacheParam);
                    if (StringUtils.isNotEmpty(param)) {
                        isFilter = true;
                        break;
                    }
                }
            }

            // Non-GET requests, filtered URLs and a strategy of 0 or below (including no
            // annotation) go directly to the network.
            if (isFilter || !request.method().equals("GET") || strategy <= 0) { // 不走缓存，直接请求网络
                final Callback<T> target = callback;

                delegate.enqueue(new Callback<T>() {

                    @Override
                    public void onResponse(Call<T> call, final retrofit2.Response<T> response) {
                        // Cancellation is checked inside the posted runnable, so a cancel made
                        // before the callback thread runs it is still reported as a failure.
                        callbackExecutor.execute(new Runnable() {
                            @Override
                            public void run() {

                                if (delegate.isCanceled()) {
                                    target.onFailure(CacheCall.this, new IOException("Canceled"));
                                } else {
                                    if (response.isSuccessful()) {
                                        CacheLog.log("网络callback");
                                        target.onResponse(CacheCall.this, response);
                                    } else {
                                        target.onFailure(CacheCall.this,
                                                new IOException("Http code not in the range [200..300) "));
                                    }
                                }

                            }
                        });
                    }

                    @Override
                    public void onFailure(Call<T> call, final Throwable t) {

                        callbackExecutor.execute(new Runnable() {
                            @Override
                            public void run() {
                                target.onFailure(CacheCall.this, t);
                            }
                        });

                    }
                });

            } else {
                enqueueFromCache(callback);
            }
        }

        /**
         * The synchronous path ignores the cache and the strategy entirely.
         */
        @Override
        public retrofit2.Response<T> execute() throws IOException {
            return delegate.execute();
        }

        @Override
        public boolean isExecuted() {
            return delegate.isExecuted();
        }

        @Override
        public void cancel() {
            delegate.cancel();
        }

        @Override
        public boolean isCanceled() {
            return delegate.isCanceled();
        }

        /**
         * The clone re-reads the annotations in its constructor, so it keeps the same strategy and
         * maxAge with a fresh delegate.
         */
        @Override
        public Call<T> clone() {
            return new CacheCall<>(callbackExecutor
                    , ioExecutor
                    , delegate.clone()
                    , responseType
                    , annotations
                    , retrofit
                    , cache
                    , cacheParams);
        }

        @Override
        public Request request() {
            return delegate.request();
        }
    }
}
