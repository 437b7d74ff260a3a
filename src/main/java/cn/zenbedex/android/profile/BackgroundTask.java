package cn.zenbedex.android.profile;

import cn.zenbedex.android.options.CollectOptions;
import cn.zenbedex.android.shell.FMAgent;

/** One collection for the context that FMAgent was initialised with. */
class BackgroundTask implements Runnable {
    @Override
    public void run() {
        new ProfileCollector().collect(FMAgent.mContext, null, null, new CollectOptions());
    }
}
