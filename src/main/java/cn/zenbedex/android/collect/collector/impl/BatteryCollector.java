package cn.zenbedex.android.collect.collector.impl;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import cn.zenbedex.android.collect.CollectListener;
import cn.zenbedex.android.collect.collector.Collector;

import org.json.JSONObject;

/** The battery's level and charger. */
public class BatteryCollector extends Collector {
    public BatteryCollector(Context context, CollectListener listener) {
        super(context, listener);
    }

    @Override
    public String getName() {
        return "battery";
    }

    @Override
    protected Object read() throws Exception {
        Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (battery == null) return null;
        return new JSONObject().put("level", battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1))
                .put("scale", battery.getIntExtra(BatteryManager.EXTRA_SCALE, -1))
                .put("plugged", battery.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0));
    }
}
