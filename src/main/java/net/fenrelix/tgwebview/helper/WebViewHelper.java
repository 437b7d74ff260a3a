package net.fenrelix.tgwebview.helper;

import android.content.Context;
import android.webkit.WebSettings;

/**
 * 系统 WebView 的默认 User-Agent
 */
public final class WebViewHelper {
    private static WebViewHelper instance;
    private final String userAgent;

    private WebViewHelper(Context context) {
        userAgent = WebSettings.getDefaultUserAgent(context);
    }

    public static synchronized WebViewHelper getInstance(Context context) {
        if (instance == null) {
            instance = new WebViewHelper(context.getApplicationContext());
        }
        return instance;
    }

    public String getUserAgent() {
        return userAgent;
    }
}
