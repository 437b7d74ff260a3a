package cn.zenbedex.android.common.util;

import android.content.Context;

import cn.zenbedex.android.core.storage.PreferenceUtil;

public class StorageUtil {
    public static void save(Context context, String key, String value) {
        PreferenceUtil.put(context, key, value);
    }
}
