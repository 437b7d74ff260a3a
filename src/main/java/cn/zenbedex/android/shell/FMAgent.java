package cn.zenbedex.android.shell;

import android.content.Context;

import cn.zenbedex.android.profile.ProfileCollector;
import cn.zenbedex.android.profile.config.RuntimeConfig;
import cn.zenbedex.android.shell.inter.FMCallback;

import java.util.Map;

/** The SDK's entry: profiles the device off the main thread and hands the profile (blackbox) to the callback. */
public class FMAgent {
    public static final String ENV_PRODUCTION = "product";
    public static final String ENV_SANDBOX = "sandbox";
    public static final String OPTION_PARTNER_CODE = "partnerCode";
    public static final String OPTION_INIT_TIMESPAN = "initTimespan";
    public static final String STATUS_COLLECTING = "collecting";
    public static final String STATUS_PROFILING = "profiling";
    public static final String STATUS_SUCCESSFUL = "successful";
    public static final String STATUS_FAILED = "failed";

    public static volatile String mStatus;
    public static String CURRENT_ENV = ENV_PRODUCTION;
    public static long mStartInitTime;
    public static FMCallback mfmCallBack;
    public static Context mContext;

    public static void initWithCallback(Context context, String env, Map<String, Object> options, FMCallback callback) {
        mfmCallBack = callback;
        Object partnerCode = options == null ? null : options.get(OPTION_PARTNER_CODE);
        if (partnerCode != null) RuntimeConfig.clientKey = partnerCode.toString();
        init(context, env);
    }

    public static void init(Context context, String env) {
        mContext = context.getApplicationContext();
        CURRENT_ENV = env;
        mStartInitTime = System.currentTimeMillis();
        ProfileCollector.startBackground();
    }
}
