package cn.zenbedex.android.collect;

import cn.zenbedex.android.collect.collector.Collector;

import java.util.concurrent.CountDownLatch;

/** Runs one collector and counts it done. */
class CollectTask implements Runnable {
    private final CountDownLatch pending;
    private final Collector collector;

    CollectTask(DataCollector dataCollector, Collector collector) {
        this.pending = dataCollector.pending;
        this.collector = collector;
    }

    @Override
    public void run() {
        try {
            collector.collect();
        } finally {
            pending.countDown();
        }
    }
}
