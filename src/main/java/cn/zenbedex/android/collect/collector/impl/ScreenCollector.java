package cn.zenbedex.android.collect.collector.impl;

import android.content.Context;
import android.util.DisplayMetrics;

import cn.zenbedex.android.collect.CollectListener;
import cn.zenbedex.android.collect.collector.Collector;

import org.json.JSONObject;

/** The screen's size and density. */
public class ScreenCollector extends Collector {
    public ScreenCollector(Context context, CollectListener listener) {
        super(context, listener);
    }

    @Override
    public String getName() {
        return "screen";
    }

    @Override
    protected Object read() throws Exception {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new JSONObject().put("width", metrics.widthPixels).put("height", metrics.heightPixels)
                .put("dpi", metrics.densityDpi);
    }
}
