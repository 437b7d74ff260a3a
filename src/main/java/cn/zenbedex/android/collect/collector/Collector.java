package cn.zenbedex.android.collect.collector;

import android.content.Context;

import cn.zenbedex.android.collect.CollectListener;

/** Collects one kind of device data; the listener is told when it may be read. */
public abstract class Collector {
    protected final Context context;
    private final CollectListener listener;
    private Object data;
    private Exception error;

    protected Collector(Context context, CollectListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public abstract String getName();

    /** Reads the data now. */
    protected abstract Object read() throws Exception;

    /** The data collect() gave; throws what reading it threw. */
    public Object getData() throws Exception {
        if (error != null) throw error;
        return data;
    }

    public boolean isValid() {
        return data != null;
    }

    public void collect() {
        try {
            data = read();
        } catch (Exception e) {
            error = e;
        }
        listener.onCollect(this);
    }
}
