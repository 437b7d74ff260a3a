package net.fenrelix.luckycalendar.support;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * 主线程 Handler; 记录最近一个创建或回到前台的页面, 同一页面再次创建时为 active.
 */
public class Handlers {
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    static String tracked;
    static boolean trackedActive;

    public static boolean isTracked(Activity activity) {
        return activity.getClass().getName().equals(tracked);
    }

    public static void setTrackedActive(boolean active) {
        trackedActive = active;
    }

    public static void track(Activity activity) {
        tracked = activity.getClass().getName();
    }
}
