// Stand-in for JPush's JPushMessageReceiver (not served by any registry; push is a service not rebuilt here).
// A push reaches it as the broadcast cn.jpush.android.intent.RECEIVE_MESSAGE with the extras "event"
// ("arrived", "opened", else a custom message) and "notificationExtras". Opening a notification by default
// starts the app's launcher activity.
package cn.jpush.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.api.NotificationMessage;

public abstract class JPushMessageReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationMessage message = new NotificationMessage();
        message.notificationExtras = intent.getStringExtra("notificationExtras");
        String event = intent.getStringExtra("event");
        if ("arrived".equals(event)) {
            onNotifyMessageArrived(context, message);
        } else if ("opened".equals(event)) {
            onNotifyMessageOpened(context, message);
        } else {
            onMessage(context, new CustomMessage());
        }
    }

    public void onMessage(Context context, CustomMessage customMessage) {
    }

    public void onNotifyMessageArrived(Context context, NotificationMessage notificationMessage) {
    }

    public void onNotifyMessageOpened(Context context, NotificationMessage notificationMessage) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
}
