package cn.zenbedex.android.profile.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Notes whether USB is connected while the device is profiled. */
public class StateReceiver extends BroadcastReceiver {
    public static volatile boolean usbConnected;

    @Override
    public void onReceive(Context context, Intent intent) {
        usbConnected = intent.getBooleanExtra("connected", false);
    }
}
