package cn.zenbedex.android.shell.util;

import android.content.Context;

import cn.zenbedex.android.core.storage.PreferenceUtil;
import cn.zenbedex.android.profile.config.Constants;

/** Reads the profile that the last successful request saved on disk. */
public class LocalStore {
    public static String read(Context context) {
        return PreferenceUtil.get(context, Constants.PROFILE_STORAGE_KEY, "");
    }
}
