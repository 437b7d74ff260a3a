package cn.zenbedex.android.profile;

import cn.zenbedex.android.options.CollectOptions;
import cn.zenbedex.android.profile.config.Constants;
import cn.zenbedex.android.profile.config.RuntimeConfig;

import java.util.concurrent.CountDownLatch;

/** Lets the sensors be listened to, waits for the collectors, then releases the collection. */
class CollectWaitTask implements Runnable {
    private final ProfileCollector profileCollector;
    private final CountDownLatch latch;

    CollectWaitTask(ProfileCollector profileCollector, CollectOptions options, CountDownLatch latch) {
        this.profileCollector = profileCollector;
        this.latch = latch;
    }

    @Override
    public void run() {
        try {
            if (RuntimeConfig.sensorEnabled) Thread.sleep(Constants.SENSOR_SAMPLE_MS);
            profileCollector.collector.finishCollect();
        } catch (InterruptedException ignored) {
        } finally {
            latch.countDown();
        }
    }
}
