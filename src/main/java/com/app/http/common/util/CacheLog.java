package com.app.http.common.util;

import android.util.Log;

/**
 * 缓存日志, 打开方式: adb shell setprop log.tag.CacheLog DEBUG
 */
public final class CacheLog {
    private static final String TAG = "CacheLog";

    public static boolean isEnabled() {
        return Log.isLoggable(TAG, Log.DEBUG);
    }

    public static void log(String msg) {
        if (isEnabled()) Log.d(TAG, msg);
    }
}
