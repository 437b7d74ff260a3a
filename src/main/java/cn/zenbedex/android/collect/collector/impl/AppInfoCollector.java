package cn.zenbedex.android.collect.collector.impl;

import android.content.Context;
import android.content.pm.PackageInfo;

import cn.zenbedex.android.collect.CollectListener;
import cn.zenbedex.android.collect.collector.Collector;

import org.json.JSONObject;

/** The app that profiles the device. */
public class AppInfoCollector extends Collector {
    public AppInfoCollector(Context context, CollectListener listener) {
        super(context, listener);
    }

    @Override
    public String getName() {
        return "app";
    }

    @Override
    protected Object read() throws Exception {
        PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        return new JSONObject().put("package", info.packageName).put("version", info.versionName)
                .put("installed", info.firstInstallTime);
    }
}
