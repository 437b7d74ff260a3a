// Stand-in for Umeng's analytics SDK (com.umeng.analytics.MobclickAgent, not served by any registry): events are
// written to the log under the tag "MobclickAgent" instead of being sent to Umeng.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class MobclickAgent {
    public enum PageMode {AUTO}

    public static void setPageCollectionMode(PageMode mode) {
    }

    public static void onEvent(Context context, String eventId) {
        Log.i("MobclickAgent", eventId);
    }

    public static void onEvent(Context context, String eventId, Map<String, String> params) {
        Log.i("MobclickAgent", eventId + " " + params);
    }
}
