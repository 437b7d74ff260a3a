package net.fenrelix.tgwebview.helper;

import android.net.Uri;
import android.text.TextUtils;

public final class UriParams {

    public static int getInt(Uri uri, String key, int defaultValue) {
        try {
            return Integer.parseInt(uri.getQueryParameter(key));
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public static String getString(Uri uri, String key, String defaultValue) {
        String value = uri.getQueryParameter(key);
        return TextUtils.isEmpty(value) ? defaultValue : value;
    }
}
