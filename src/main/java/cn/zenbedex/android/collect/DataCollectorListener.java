package cn.zenbedex.android.collect;

import cn.zenbedex.android.collect.CollectListener;
import cn.zenbedex.android.collect.collector.Collector;

class DataCollectorListener implements CollectListener {
    final DataCollector collector;

    DataCollectorListener(DataCollector collector) {
        this.collector = collector;
    }
    @Override
    public void onCollect(Collector event) {
        collector.onEvent(event);
    }
}
