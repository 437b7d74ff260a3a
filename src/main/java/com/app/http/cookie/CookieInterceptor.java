/*
 * Adds the stored auth cookie to outgoing requests and hands every response back to
 * AuthCookieManager. When the manager returns a cookie it is written as name=value ahead of any
 * existing Cookie header, for example "god_auth=abc; lang=en". saveCookies runs after each
 * response, so a login stores the new cookie and a logout response clears it.
 */
package com.app.http.cookie;

import android.text.TextUtils;

import java.io.IOException;

import okhttp3.Cookie;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Cookie Http拦截器
 * <p/>
 * 拦截器负责在http请求和响应之间处理cookie，实现自动登录
 * 拦截器实现三个功能：
 * <p>
 * 1.处理已登录用户的cookie
 * 2.缓存服务器返回的cookie
 * 3.处理用户注销
 */
public class CookieInterceptor implements Interceptor {

    private AuthCookieManager manager;

    public CookieInterceptor(AuthCookieManager manager) {
        this.manager = manager;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {

        Request originalRequest = chain.request();
        Request.Builder requestBuilder = originalRequest.newBuilder();

        Cookie authCookie = manager.getCookie(originalRequest.url());

        if (authCookie != null) {
            String cookieString = formatCookie(authCookie);
            // Merging instead of replacing keeps cookies that other code already put on the
            // request.
            final String existingCookies = originalRequest.header("Cookie");
            if (!TextUtils.isEmpty(existingCookies)) {
                cookieString = cookieString + "; " + existingCookies;
            }
            requestBuilder.header("Cookie", cookieString);
        }

        Request request = requestBuilder.build();
        Response response = chain.proceed(request);

        // save cookies in any case
        manager.saveCookies(response);
        return response;
    }

    private String formatCookie(Cookie cookie) {
        return cookie.name() + "=" + cookie.value();
    }
}
