// Stand-in for the com.umeng.MobEngine keep-alive SDK (not served by any registry): init hands the listener its
// start, start(activity) its start command; there is no keep-alive service here.
package com.umeng;

import android.app.Activity;
import android.content.Context;

import com.umeng.analytics.impl.MobListener;

public class MobEngine {
    private static MobListener listener;
    private static int starts;

    public static void init(Context context, MobListener mobListener) {
        listener = mobListener;
        listener.onCreate(null);
    }

    public static void start(Activity activity) {
        if (listener != null) {
            listener.onStartCommand(null, activity.getIntent(), 0, ++starts);
        }
    }
}
