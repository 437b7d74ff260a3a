/*
 * Keeps the god_auth login cookie in memory and in CookiePreferences, preloading the stored one at
 * construction. saveCookies updates or clears it from each response's Set-Cookie headers, and
 * getCookie returns it for an outgoing URL while it is unexpired and non-empty. Both steps are
 * gated by isHostAllowed on the URL's host.
 */
package com.app.http.cookie;

import android.content.Context;

import com.app.http.common.util.CacheLog;
import com.app.http.common.util.StringUtils;

import java.util.List;

import okhttp3.Cookie;
import okhttp3.HttpUrl;
import okhttp3.Response;

/**
 * 登录状态Cookie管理器
 */
public class AuthCookieManager {
    /**
     * Volatile so a cookie written on one network thread is visible to reads on others.
     */
    private volatile Cookie cachedCookie = null;
    private CookiePreferences prefs;

    public AuthCookieManager(Context context) {
        this.prefs = new CookiePreferences(context);
        this.cachedCookie = prefs.loadCookie();
    }


    /**
     * 存入 cookie
     */
    void saveCookies(Response originalResponse) {
        HttpUrl uri = originalResponse.request().url();
        List<Cookie> cookies = Cookie.parseAll(uri, originalResponse.headers());

        for (Cookie cookie : cookies) {
            if (isHostAllowed(uri.host()) && "god_auth".equals(cookie.name())) {
                // An empty value or the literal "deleted" means logout and wipes memory and
                // storage; if one response carries several god_auth cookies, the last one
                // processed wins.
                if (!StringUtils.isNotEmpty(cookie.value())
                        || cookie.value().equals("deleted")) {
                    cachedCookie = null;
                    prefs.clear();
                } else {
                    cachedCookie = cookie;
                    prefs.saveCookie(cookie);
                }
            }
        }
        if (CacheLog.isEnabled()) {
            CacheLog.log("存入 cookie : " + cookies.size());
            for (Cookie cookie : cookies) {
                CacheLog.log(cookie.name());
            }
        }
    }

    /**
     * 有有效的cookie时返回它, 否则返回null
     */
    Cookie getCookie(HttpUrl url) {
        if (isHostAllowed(url.host()) && hasValidCookie()) return cachedCookie;

        return null;
    }

    public boolean hasValidCookie() {
        return (cachedCookie != null
                && !isExpired(cachedCookie)
                && StringUtils.isNotEmpty(cachedCookie.value()));
    }

    private static boolean isExpired(Cookie cookie) {
        // Example: expiresAt 1000 checked at time 1001 is expired, while equal times still count
        // as valid.
        return cookie.expiresAt() < System.currentTimeMillis();
    }

    private static boolean isHostAllowed(String host) {
        return false;
    }
}
