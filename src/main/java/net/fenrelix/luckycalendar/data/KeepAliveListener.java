/*
 * Callbacks for a MobListener background service. It supplies the foreground notification and its
 * id from NotificationUtils. On each start command it logs an analytics "lb_keep" start event and
 * then acts on two config values. If aKept is at or below zero it stops there. If
 * aKeepNotification is at or below zero, it removes the foreground notification two seconds later
 * on Android O and above. Otherwise it reports a notify event.
 */
package net.fenrelix.luckycalendar.data;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.support.v4.app.NotificationManagerCompat;

import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ProcessUtils;
import com.umeng.analytics.impl.MobListener;

import java.util.HashMap;
import java.util.Map;

import net.fenrelix.luckycalendar.support.Analytics;
import net.fenrelix.luckycalendar.support.NotificationUtils;

/**
 * 后台保活功能回调
 */
public class KeepAliveListener implements MobListener {
    static String TAG = "SimpleListener";
    Context context;
    Handler handler;
    NotificationManagerCompat notificationManager;

    public KeepAliveListener(Context context) {
        this.context = context;
        // The no-argument Handler binds to the looper of the constructing thread, and the delayed
        // stopForeground runs on that thread.
        this.handler = new Handler();
        this.notificationManager = NotificationManagerCompat.from(context);
    }

    @Override
    public void onCreate(Service service) {
        LogUtils.d(TAG, "SimpleListner.onCreate");
    }

    @Override
    public Notification getForeground() {
        LogUtils.d(TAG, "SimpleListner.getForeground");
        return NotificationUtils.createImageNotification();
    }

    @Override
    public int getForegroundId() {
        LogUtils.d(TAG, "SimpleListner.getForegroundId");
        return NotificationUtils.getNotificationId();
    }

    @Override
    public void onStartCommand(Service service, Intent intent, int flags, int startId) {
        String processName = ProcessUtils.getCurrentProcessName();
        LogUtils.d(TAG, "SimpleListner.onStartCommand: " + processName);
        Map<String, String> params = new HashMap<>();
        params.put("action", "start");
        // The start event is logged before the aKept check, so it is counted even when keeping is
        // turned off.
        Analytics.onEvent(context, "lb_keep", params);

        if (DataHelper.getConfigs().aKept <= 0) {
            LogUtils.d(TAG, "onStartCommand disabled, skip");
            return;
        }

        if (DataHelper.getConfigs().aKeepNotification <= 0) {
            LogUtils.d(TAG, "onStartCommand notification skip");

            Notification notification = getForeground();
            // getForeground builds a notification here only so it can be checked for null. Below
            // Android O, nothing is stopped.
            if (service != null && notification != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // stopForeground(true) also removes the notification, and it runs 2000 ms
                        // after the post.
                        service.stopForeground(true);
                    }
                }, 2000);
            }

            return;
        }

        LogUtils.d(TAG, "onStartCommand notification show");


        reportKeepNotification(service);
    }

    void reportKeepNotification(Service service) {
        // The flag is checked again so that direct calls also respect it. When called from
        // onStartCommand it is already known to be positive.
        if (DataHelper.getConfigs().aKeepNotification <= 0) {
            return;
        }

        Map<String, String> params = new HashMap<>();
        params.put("action", "notify");
        Analytics.onEvent(context, "lb_keep", params);
    }

    @Override
    public void onUserAction(String action) {
        LogUtils.d(TAG, "onUserAction: " + action);
    }
}
