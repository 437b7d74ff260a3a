package cn.zenbedex.android.common.util;

import android.util.Log;

/** Logs the SDK's milestones. */
public class Tracer {
    public static void mark(String message) {
        Log.d("Zenbedex", message);
    }
}
