package net.fenrelix.luckycalendar.support;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

import java.util.Map;

/**
 * 统计事件, 交给友盟.
 */
public class Analytics {
    public static void onEvent(Context context, String eventId) {
        MobclickAgent.onEvent(context, eventId);
    }

    public static void onEvent(Context context, String eventId, Map<String, String> params) {
        MobclickAgent.onEvent(context, eventId, params);
    }

    public static void logEvent(Context context, String eventId, Map<String, String> params) {
        onEvent(context, eventId, params);
    }
}
