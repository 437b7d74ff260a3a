package cn.zenbedex.android.profile.collect;

import android.content.Context;

import cn.zenbedex.android.common.util.Tracer;
import cn.zenbedex.android.shell.common.ErrorCode;
import cn.zenbedex.android.shell.common.ErrorCollector;

/** Brings the SDK's state in line once a profile was obtained. */
public class ProfileSync {
    private static final ProfileSync instance = new ProfileSync();

    public static ProfileSync getInstance() {
        return instance;
    }

    public void onProfileSuccess(Context context) {
        ErrorCollector.clear(ErrorCode.ERROR_PROFILE_FAILED); // an earlier failure is over
        Tracer.mark("profile synced");
    }
}
