package cn.zenbedex.android.collect.collector.impl;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import cn.zenbedex.android.collect.CollectListener;
import cn.zenbedex.android.collect.collector.Collector;

import org.json.JSONObject;

/** The active network. */
public class NetworkCollector extends Collector {
    public NetworkCollector(Context context, CollectListener listener) {
        super(context, listener);
    }

    @Override
    public String getName() {
        return "network";
    }

    @Override
    protected Object read() throws Exception {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return new JSONObject().put("connected", info != null && info.isConnected())
                .put("type", info == null ? "none" : info.getTypeName());
    }
}
