package cn.zenbedex.android.collect.collector.impl;

import android.content.Context;

import cn.zenbedex.android.collect.CollectListener;
import cn.zenbedex.android.collect.collector.Collector;

import org.json.JSONObject;

import java.util.Locale;
import java.util.TimeZone;

/** The device's language and time zone. */
public class LocaleCollector extends Collector {
    public LocaleCollector(Context context, CollectListener listener) {
        super(context, listener);
    }

    @Override
    public String getName() {
        return "locale";
    }

    @Override
    protected Object read() throws Exception {
        return new JSONObject().put("locale", Locale.getDefault().toString()).put("timezone", TimeZone.getDefault().getID());
    }
}
