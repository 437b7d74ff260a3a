package cn.zenbedex.android.profile.util;

import android.text.TextUtils;

public class StringUtil {
    public static boolean isAllEmpty(String[] values) {
        for (String value : values) {
            if (!TextUtils.isEmpty(value)) return false;
        }
        return true;
    }
}
