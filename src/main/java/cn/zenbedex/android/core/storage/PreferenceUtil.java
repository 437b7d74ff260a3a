package cn.zenbedex.android.core.storage;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceUtil {
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("zenbedex", Context.MODE_PRIVATE);
    }

    public static String get(Context context, String key, String defaultValue) {
        return prefs(context).getString(key, defaultValue);
    }

    public static void put(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).commit();
    }
}
