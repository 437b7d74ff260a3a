// Stand-in for the keep-alive listener of the com.umeng.MobEngine SDK (not served by any registry).
package com.umeng.analytics.impl;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;

public interface MobListener {
    void onCreate(Service service);

    Notification getForeground();

    int getForegroundId();

    void onStartCommand(Service service, Intent intent, int flags, int startId);

    void onUserAction(String action);
}
