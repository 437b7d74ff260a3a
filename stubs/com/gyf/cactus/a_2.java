// Stand-in for the Cactus keep-alive library (com.gyf.cactus, not served by any registry), with only the calls
// BaseApplication.initKeepAlive makes. a(Context) keeps the given notification up in its channel while running,
// reports background/foreground from the activity lifecycle to the b_2 callbacks, and stops on the project's own
// StopReceiver broadcast (com.gyf.cactus.flag.stop.<package>).
package com.gyf.cactus;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import com.gyf.cactus.a.b_2;
import com.gyf.cactus.a.c_2;
import com.gyf.cactus.receiver.StopReceiver;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

public class a_2 implements Application.ActivityLifecycleCallbacks {
    private int notificationId;
    private String channelId;
    private String channelName;
    private Notification notification;
    private PendingIntent pendingIntent;
    private final List<c_2> callbacks = new ArrayList<>();
    private final List<b_2> backgroundCallbacks = new ArrayList<>();
    private int times;
    private int started;
    private boolean background;

    /** a new keep-alive set-up */
    public static a_2 b() {
        return new a_2();
    }

    public a_2 a(int notificationId) {
        this.notificationId = notificationId;
        return this;
    }

    public a_2 a(String channelId) {
        this.channelId = channelId;
        return this;
    }

    public a_2 b(String channelName) {
        this.channelName = channelName;
        return this;
    }

    public a_2 a(Notification notification) {
        this.notification = notification;
        return this;
    }

    public a_2 a(PendingIntent pendingIntent) {
        this.pendingIntent = pendingIntent;
        return this;
    }

    // debug logging and the library's other keep-alive means: nothing here to switch
    public a_2 e(boolean debug) {
        return this;
    }

    public a_2 c(boolean enabled) {
        return this;
    }

    public a_2 d(boolean enabled) {
        return this;
    }

    public a_2 a(boolean enabled) {
        return this;
    }

    public a_2 b(boolean enabled) {
        return this;
    }

    public a_2 a(c_2 callback) {
        callbacks.add(callback);
        return this;
    }

    public a_2 a(b_2 callback) {
        backgroundCallbacks.add(callback);
        return this;
    }

    /** starts keeping alive */
    public void a(Context context) {
        final Application app = (Application) context.getApplicationContext();
        final NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notification != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && manager.getNotificationChannel(channelId) == null) {
                manager.createNotificationChannel(new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_LOW));
            }
            if (pendingIntent != null) {
                notification.contentIntent = pendingIntent;
            }
            manager.notify(notificationId, notification);
        }
        app.registerActivityLifecycleCallbacks(this);
        times++;
        for (c_2 callback : callbacks) {
            callback.a(times);
        }
        StopReceiver.Factory.create(app).setStopCallback(() -> {
            manager.cancel(notificationId);
            app.unregisterActivityLifecycleCallbacks(this);
            for (c_2 callback : callbacks) {
                callback.a();
            }
            return Unit.INSTANCE;
        });
    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (started++ == 0 && background) {
            background = false;
            for (b_2 callback : backgroundCallbacks) {
                callback.a(false);
            }
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (started > 0 && --started == 0) {
            background = true;
            for (b_2 callback : backgroundCallbacks) {
                callback.a(true);
            }
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
