/*
 * Provides static helpers for Android Uri objects: host-suffix checks, an allowlist of bridge
 * calls, copying cookies into the WebView cookie store, and removing query parameters.
 * isTrustedUrl parses a string and hands the result to isTrustedUri. removeQueryParams relies on
 * the private parseQuery to turn an encoded query into an ordered map of names to values before it
 * rebuilds the Uri. syncCookies writes every cookie under the same four domain suffixes that
 * isTrustedUri accepts.
 */
package net.fenrelix.tgwebview;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;

import com.blankj.utilcode.util.PathUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.HttpCookie;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class WebUtils {


    /**
     * The host is compared without regard to case. Subdomains of all four listed domains match,
     * but only alpha.example and beta.example match as bare hosts, so gamma.example on its own
     * returns false. Example: the host Shop.Delta.example lowercases to shop.delta.example and
     * returns true.
     */
    public static boolean isTrustedUri(Uri uri) {
        if (uri == null) {
            return false;
        }
        String host = uri.getHost();
        if (TextUtils.isEmpty(host)) {
            return false;
        }
        if (host.toLowerCase().endsWith(".alpha.example")
                || host.toLowerCase().endsWith(".beta.example")
                || host.toLowerCase().endsWith(".gamma.example")
                || host.toLowerCase().endsWith(".delta.example")
                || host.equalsIgnoreCase("alpha.example")
                || host.equalsIgnoreCase("beta.example")) {
            return true;
        }
        return false;
    }

    public static boolean isTrustedUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        // Uri.parse does not throw; a relative or malformed string gives a null host, which
        // isTrustedUri turns into false.
        Uri uri = Uri.parse(url);
        return isTrustedUri(uri);

    }


    public static boolean isOpenBridgeUri(Uri uri) {
        String host = uri.getHost();
        String method = uri.getLastPathSegment();
        if ("app".equals(host)) {
            if ("pay".equals(method)
                    || "closeWebView".equals(method)) {
                return true;
            }
        } else if ("openApi".equals(host)) {
            // Switching on a null String throws NullPointerException, so a missing last segment
            // has to be ruled out first.
            if (method != null) {
                switch (method) {
                    case "isLogin":
                    case "login":
                    case "authorize":
                    case "getOpenID":
                    case "postCheckUrl":
                    case "encourageVideoCheck":
                    case "encourageVideoPlay":
                    case "bannerAdCheck":
                    case "bannerAdShow":
                    case "bannerAdHide":
                    case "closeWebView":
                    case "isAppInstalled":
                    case "downloadAndInstallApp":
                    case "openApp":
                    case "openWithBrowser":
                    case "webAdPreLoad":
                    case "webAdShowAds":
                    case "webAdCloseAds":
                        return true;
                }
            }
        } else if ("ui".equals(host)) {
            if ("setTitle".equals(method)
                    || "setTitleBarMenu".equals(method)) {
                return true;
            }
        } else if ("temp".equals(host)) {
            if ("parameter".equals(method))
                return true;
        }
        return false;
    }

    /**
     * Each cookie is reduced to name=value and set on all four domains, whatever domain, path or
     * expiry it carried.
     */
    public static void syncCookies(WebView webView, List<HttpCookie> cookies) {
        if (webView == null) {
            return;
        }
        if (cookies == null) {
            return;
        }
        // createInstance has to run before the sync call at the end, because getInstance throws if
        // no instance has been created.
        final CookieSyncManager cookieSyncManager = CookieSyncManager.createInstance(webView.getContext());
        final CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.acceptCookie();
        for (HttpCookie item : cookies) {
            cookieManager.setCookie(".alpha.example", item.getName() + "=" + item.getValue() + ";domain=.alpha.example");
            cookieManager.setCookie(".beta.example", item.getName() + "=" + item.getValue() + ";domain=.beta.example");
            cookieManager.setCookie(".gamma.example", item.getName() + "=" + item.getValue() + ";domain=.gamma.example");
            cookieManager.setCookie(".delta.example", item.getName() + "=" + item.getValue() + ";domain=.delta.example");
        }
        cookieSyncManager.getInstance().sync();
    }

    public static File getCacheDir(Context context) {
        return new File(PathUtils.getInternalAppCachePath());
    }

    /**
     * 删除 url query后，重新组装URL
     *
     * @param paramNames 要删除的参数名称
     */
    public static Uri removeQueryParams(Uri uri, List<String> paramNames) {
        // The uri is returned unchanged when there is no query or no list of names. Names are
        // matched after URL-decoding, exactly and with case counted.
        String query = uri.getEncodedQuery();
        if (query == null) {
            return uri;
        }
        if (paramNames == null) {
            return uri;
        }
        Map<String, List<String>> map = parseQuery(query);
        for (String name : paramNames) {
            map.remove(name);
        }
        // Scheme, authority, path and fragment are kept. appendQueryParameter re-encodes the
        // remaining values, so their encoding may differ from the input. Repeated names are
        // grouped at the position of their first occurrence, so a=1&b=2&a=3 with b removed becomes
        // a=1&a=3, and c=5&a=1&c=6 would come back as c=5&c=6&a=1.
        Uri.Builder builder = new Uri.Builder()
                .scheme(uri.getScheme())
                .encodedAuthority(uri.getEncodedAuthority())
                .path(uri.getPath())
                .encodedFragment(uri.getEncodedFragment());

        Set<Map.Entry<String, List<String>>> entrys = map.entrySet();
        for (Map.Entry<String, List<String>> entry : entrys) {
            String key = entry.getKey();
            List<String> values = entry.getValue();
            for (int i = 0; i < values.size(); i++) {
                String value = values.get(i);
                builder.appendQueryParameter(key, value);
            }
        }
        return builder.build();
    }


    /**
     * Each pair is split at its first equals sign. A pair with no equals sign, or with one at
     * index 0, becomes a name with an empty value: x gives x:[""], and =y gives the name =y. A
     * pair such as && yields an entry with an empty name.
     */
    private static Map<String, List<String>> parseQuery(String query) {
        try {
            Map<String, List<String>> results = new LinkedHashMap<String, List<String>>();
            String[] pairs = query.split("&");
            for (String pair : pairs) {
                int idx = pair.indexOf("=");
                String name = URLDecoder.decode(idx > 0 ? pair.substring(0, idx) : pair, "UTF-8");
                if (!results.containsKey(name)) {
                    results.put(name, new ArrayList<String>());
                }
                String value = idx > 0 && pair.length() > idx + 1 ? URLDecoder.decode(pair.substring(idx + 1), "UTF-8") : "";
                results.get(name).add(value);
            }
            return results;
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }
}
