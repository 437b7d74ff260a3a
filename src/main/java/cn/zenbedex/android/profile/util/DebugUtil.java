package cn.zenbedex.android.profile.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;

public class DebugUtil {
    public static boolean isDebugEnabled(Context context) {
        return context != null && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
