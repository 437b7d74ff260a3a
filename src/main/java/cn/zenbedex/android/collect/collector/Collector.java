package cn.zenbedex.android.collect.collector;

import android.content.Context;

import cn.zenbedex.android.collect.CollectListener;

/** Collects one kind of device data; the listener is told when it may be read. */
public abstract class Collector {
    protected final Context context;
    private final CollectListener listener;

    protected Collector(Context context, CollectListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public abstract String getName();

    /** Reads the data now. */
    public abstract Object getData() throws Exception;

    public boolean isValid() {
        return true;
    }

    public void collect() {
        listener.onCollect(this);
    }
}
