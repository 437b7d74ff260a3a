package cn.zenbedex.android.collect.collector.impl;

import android.content.Context;

import cn.zenbedex.android.collect.CollectListener;
import cn.zenbedex.android.collect.collector.Collector;
import cn.zenbedex.android.profile.identity.IdentityStore;

import org.json.JSONObject;

/** The device id kept by {@link IdentityStore}, with the ids its two stores held. */
public class IdentityCollector extends Collector {
    public IdentityCollector(Context context, CollectListener listener) {
        super(context, listener);
    }

    @Override
    public String getName() {
        return "identity";
    }

    @Override
    protected Object read() throws Exception {
        return new JSONObject().put("id", IdentityStore.identify(context)).put("stored", IdentityStore.getCombined());
    }
}
