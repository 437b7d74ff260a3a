/*
 * Builds the app's image notification from a custom RemoteViews layout; tapping it opens
 * SplashActivity. It uses a lazily fetched NotificationManager, a fixed channel id and a fixed
 * notification id. createImageNotification registers a silent, low-importance channel on API 26
 * and later before building. It returns the Notification without posting it, so posting is left to
 * the caller.
 */
package net.fenrelix.luckycalendar.support;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import net.fenrelix.answer.BaseApplication;
import net.fenrelix.answer.ui.SplashActivity;
import net.fenrelix.core.R;

public class NotificationUtils {

    private static NotificationManager notificationManager;

    /**
     * Fetched once from the application instance and cached; later calls return the same manager.
     */
    public static NotificationManager getNotificationManager() {
        if (notificationManager == null) {
            notificationManager = (NotificationManager) BaseApplication.instance.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return notificationManager;
    }

    public static int getNotificationId() {
        return 9099;
    }

    public static String getChannelId() {
        return "lucky";
    }

    public static Notification createImageNotification() {
        Context context = BaseApplication.instance;
        // Returns null when the application instance is not set yet, so callers must check the
        // result before posting it.
        if (null == context) {
            return null;
        }

        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.layout_custom_notification_image);
        remoteViews.setImageViewResource(R.id.notification_img, R.mipmap.img_notification_chouhongbao);
        Intent intent = new Intent(context, SplashActivity.class);
        // Request code 8880 with FLAG_UPDATE_CURRENT keeps one pending intent for this tap action
        // across repeated builds.
        PendingIntent pi = PendingIntent.getActivity(context, 8880, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        //Sdk26以上的系统上，显示通知需要设置channel（频道）
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(NotificationUtils.getChannelId(), NotificationUtils.getChannelId(),
                    NotificationManager.IMPORTANCE_LOW);

            channel.enableLights(false);
            channel.enableVibration(false);
            channel.enableVibration(false);
            // Together with the null sound, this keeps the channel silent and without vibration;
            // these settings apply only when the channel is first created, because the system
            // keeps an existing channel's behaviour.
            channel.setVibrationPattern(new long[]{0});
            channel.setSound(null, null);
            channel.setDescription("消息通知");
            NotificationUtils.getNotificationManager().createNotificationChannel(channel);
        }


        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, NotificationUtils.getChannelId());
        Notification notification = builder.setChannelId(NotificationUtils.getChannelId())
                .setContent(remoteViews)
                .setSmallIcon(R.mipmap.logo, 1)//状态栏小图标
                .setWhen(System.currentTimeMillis())//状态栏时间
                .setContentIntent(pi)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setAutoCancel(true)
                .build();
        // Set on the built notification: FLAG_NO_CLEAR stops it from being cleared with other
        // notifications, and FLAG_ONLY_ALERT_ONCE stops a re-post from alerting again.
        notification.flags |= Notification.FLAG_NO_CLEAR;
        notification.flags |= Notification.FLAG_ONLY_ALERT_ONCE;

        return notification;
    }

}
