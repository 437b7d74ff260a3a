package cn.zenbedex.android.collect.collector.impl;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import cn.zenbedex.android.collect.CollectListener;
import cn.zenbedex.android.collect.collector.Collector;

import org.json.JSONObject;

/** The size of the data partition. */
public class StorageCollector extends Collector {
    public StorageCollector(Context context, CollectListener listener) {
        super(context, listener);
    }

    @Override
    public String getName() {
        return "storage";
    }

    @Override
    protected Object read() throws Exception {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        return new JSONObject().put("total", stat.getTotalBytes()).put("free", stat.getAvailableBytes());
    }
}
