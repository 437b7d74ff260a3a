package com.http.client;

import android.content.Context;

import com.app.http.ClientConfig;
import com.app.http.HostConfig;
import com.app.http.ServiceFactory;

import java.util.List;

import okhttp3.Interceptor;

public class HttpManager {

    /**
     * @param env 0 正式, 1 预发布, 2 测试
     */
    public static void init(Context context, int env, List<Interceptor> interceptors, HostConfig hostConfig) {
        ServiceFactory.init(new ClientConfig.Builder()
                .setContext(context)
                .setEnvironment(env)
                .setInterceptors(interceptors)
                .setHostConfig(hostConfig)
                .build());
    }
}
