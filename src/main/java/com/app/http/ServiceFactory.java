package com.app.http;

import com.app.http.cookie.AuthCookieManager;
import com.app.http.cookie.CookieInterceptor;
import com.dralafen.net.CacheCallAdapterFactory;
import com.dralafen.net.CacheInterceptor;
import com.dralafen.net.MainThreadExecutor;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.CacheDelegate;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 由 {@link ClientConfig} 构建 OkHttp 与 Retrofit, 创建服务接口; 接口上的 {@link BaseUrl} 按环境给出根地址.
 * 系统属性 {@link #HOST_PROPERTY} (未设置时为 {@link HostConfig#getHost()}) 是完整的根地址, 如 http://127.0.0.1:8080,
 * 设置后各服务的请求经 {@link HostRedirectInterceptor} 改发到那里.
 */
public final class ServiceFactory {
    public static final String HOST_PROPERTY = "app.api.host";
    private static final String[] CACHE_PARAMS = new String[0];

    private static ClientConfig config;
    private static OkHttpClient client;
    private static CacheCallAdapterFactory callAdapterFactory;
    private static HttpUrl redirectUrl;

    public static void init(ClientConfig clientConfig) {
        config = clientConfig;
        if (config.gsonBuilder != null) {
            GsonHolder.init(config.gsonBuilder);
        }
        CacheDelegate cache = new CacheDelegate(new Cache(new File(config.context.getCacheDir(), "http_cache"), 10 * 1024 * 1024));
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.SECONDS)
                .writeTimeout(15, TimeUnit.SECONDS);
        if (config.interceptors != null) {
            builder.interceptors().addAll(config.interceptors);
        }
        builder.addInterceptor(new CacheInterceptor(cache, CACHE_PARAMS))
                .addInterceptor(new TimeoutInterceptor())
                .addInterceptor(new CookieInterceptor(new AuthCookieManager(config.context)))
                .addInterceptor(new HostRedirectInterceptor())
                .addInterceptor(new EncryptionInterceptor(new RsaEncryptor(config.context.getAssets(), "rsa_public_key.pem")));
        if (config.netInterceptors != null) {
            builder.networkInterceptors().addAll(config.netInterceptors);
        }
        client = builder.build();
        callAdapterFactory = new CacheCallAdapterFactory(cache, new MainThreadExecutor(), Executors.newCachedThreadPool(), CACHE_PARAMS);

        String host = System.getProperty(HOST_PROPERTY, config.hostConfig != null ? config.hostConfig.getHost() : null);
        redirectUrl = host == null ? null : HttpUrl.parse(host);
        for (String key : new ArrayList<>(HostRegistry.rules.keySet())) {
            redirect(key);
        }
    }

    public static <T> T create(Class<T> service) {
        BaseUrl baseUrl = service.getAnnotation(BaseUrl.class);
        String url = config.environment == 2 ? baseUrl.test() : config.environment == 1 ? baseUrl.preview() : baseUrl.release();
        redirect(HttpUrl.get(url).host());
        return new Retrofit.Builder()
                .baseUrl(url)
                .client(client)
                .addCallAdapterFactory(callAdapterFactory)
                .addConverterFactory(new StringConverterFactory())
                .addConverterFactory(new JsonConverterFactory())
                .addConverterFactory(GsonConverterFactory.create(GsonHolder.getGson()))
                .build()
                .create(service);
    }

    private static void redirect(String host) {
        HotRefreshHelper.lockHolder.writeLock().lock();
        try {
            if (redirectUrl != null) {
                HostRegistry.urls.put(host, redirectUrl);
            } else {
                HostRegistry.urls.remove(host);
            }
        } finally {
            HotRefreshHelper.lockHolder.writeLock().unlock();
        }
        HostRegistry.rules.put(host, new HostRule(null, host, true, 0));
    }
}
