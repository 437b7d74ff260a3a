/*
 * Persists the god_auth cookie's value and expiry in a private SharedPreferences file and rebuilds
 * a Cookie from them. Writes use commit, which saves synchronously; the lint suppression allows
 * that.
 */
package com.app.http.cookie;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import okhttp3.Cookie;

/**
 * 登录状态cookie的持久化存储
 */
@SuppressLint("ApplySharedPref")
public class CookiePreferences {
    private final SharedPreferences preferences;

    public CookiePreferences(Context context) {
        this(context.getSharedPreferences("god_auth_cookie_pref", Context.MODE_PRIVATE));
    }

    private CookiePreferences(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    Cookie loadCookie() {
        String authValue = this.preferences.getString("god_auth_value", null);
        // A missing expiry reads as 0, so such a rebuilt cookie counts as expired in
        // AuthCookieManager.
        long exp = this.preferences.getLong("god_auth_expired", 0);
        if (authValue == null) {
            return null;
        }

        // Only value and expiry are stored; name, domain, path and the secure and httpOnly flags
        // are fixed here rather than taken from the server's cookie.
        return new Cookie.Builder()
                .name("god_auth")
                .domain("service.example")
                .path("/")
                .secure()
                .httpOnly()
                .value(authValue)
                .expiresAt(exp).build();
    }

    void saveCookie(Cookie cookie) {
        SharedPreferences.Editor editor = this.preferences.edit();
        editor.putString("god_auth_value", cookie.value());
        editor.putLong("god_auth_expired", cookie.expiresAt());
        editor.commit();
    }

    public void clear() {
        // Clears every key in this preference file, not only the two cookie entries.
        this.preferences.edit().clear().commit();
    }
}
