package cn.zenbedex.android.collect;

import cn.zenbedex.android.collect.collector.Collector;

public interface CollectListener {
    void onCollect(Collector collector);
}
