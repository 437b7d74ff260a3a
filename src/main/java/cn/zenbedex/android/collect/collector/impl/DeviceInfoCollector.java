package cn.zenbedex.android.collect.collector.impl;

import android.content.Context;
import android.os.Build;

import cn.zenbedex.android.collect.CollectListener;
import cn.zenbedex.android.collect.collector.Collector;

import org.json.JSONObject;

/** The device's make, model and system. */
public class DeviceInfoCollector extends Collector {
    public DeviceInfoCollector(Context context, CollectListener listener) {
        super(context, listener);
    }

    @Override
    public String getName() {
        return "device";
    }

    @Override
    protected Object read() throws Exception {
        return new JSONObject().put("brand", Build.BRAND).put("manufacturer", Build.MANUFACTURER)
                .put("model", Build.MODEL).put("device", Build.DEVICE).put("release", Build.VERSION.RELEASE)
                .put("sdk", Build.VERSION.SDK_INT).put("fingerprint", Build.FINGERPRINT);
    }
}
