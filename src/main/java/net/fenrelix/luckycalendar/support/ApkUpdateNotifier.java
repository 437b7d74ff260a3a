package net.fenrelix.luckycalendar.support;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.blankj.utilcode.util.ToastUtils;
import com.blankj.utilcode.util.ad;
import com.blankj.utilcode.util.q;
import com.blankj.utilcode.util.u;
import com.liulishuo.filedownloader.a_2;
import com.liulishuo.filedownloader.m;
import com.liulishuo.filedownloader.s;

import java.io.File;

import net.fenrelix.answer.BaseApplication;
import net.fenrelix.core.R;

public class ApkUpdateNotifier {

    Context context;
    NotificationManager notificationManager;
    NotificationCompat.Builder builder;
    String channelId = "upgrade";
    int notificationId = 99990;
    Notification notification;

    public ApkUpdateNotifier(Context context) {
        this.context = context;
        initNotification(context);
    }

    private void initNotification(Context context) {
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        //Sdk26以上的系统上，显示通知必须设置channel（频道）
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationChannel channel = new NotificationChannel(channelId, channelId,
                    NotificationManager.IMPORTANCE_LOW);
            notificationManager.createNotificationChannel(channel);
        }

        builder = new NotificationCompat.Builder(context, channelId);
        builder.setContentTitle(context.getResources().getString(R.string.apk_update_tips_title))
                .setSmallIcon(R.mipmap.logo)
                .setDefaults(Notification.DEFAULT_LIGHTS)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setAutoCancel(true)
                .setOngoing(true)
                .setContentText(context.getResources().getString(R.string.apk_update_downloading_progress))
                .setChannelId(channelId)
                .setProgress(100, 0, false);

        notification = builder.build();

    }

    private void showError(String errMsg) {
        builder.setContentTitle(context.getResources().getString(R.string.apk_update_tips_error_title));
        builder.setContentText(errMsg);
        notification = builder.build();
        notificationManager.notify(notificationId, notification);
    }

    private void updateProgress(int progress) {
        builder.setProgress(100, progress, false);
        if (progress < 100) {
            builder.setContentText(context.getResources().getString(R.string.apk_update_downloading_progress) + "（" + progress + "%）");
        } else {
            builder.setContentText(context.getResources().getString(R.string.download_success));
        }
        notification = builder.build();

        if (progress >= 100) {
            Intent installIntent = createInstallIntent();
            if (installIntent != null) {
                notification.contentIntent = PendingIntent.getActivity(context, 999, installIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            }
        }
        notificationManager.notify(notificationId, notification);
    }

    Intent createInstallIntent() {
        if (TextUtils.isEmpty(apkPath)) {
            return null;
        }
        Intent installIntent = new Intent(Intent.ACTION_VIEW);
        installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        FileIntentUtils.setIntentDataAndType(BaseApplication.instance, installIntent,  "application/vnd.android.package-archive", new File(apkPath), true);
        return installIntent;
    }

    String apkPath;

    public void download(String downloadUrl) {

        if (ad.a(downloadUrl)) {
            return;
        }
        String apkPath = u.b();
        s.a()
                .a(downloadUrl)
                .a(apkPath, true)
                .b(300)
                .a(400)
                .a((Object) "apk_download")
                .a(new m() {

                    @Override
                    protected void a(a_2 task, int soFarBytes, int totalBytes) {
                        super.a(task, soFarBytes, totalBytes);
                    }

                    @Override
                    protected void b(a_2 task, int soFarBytes, int totalBytes) {
                        super.b(task, soFarBytes, totalBytes);
                        q.a(("Upgrade"), soFarBytes + " / " + totalBytes);
                        int progress = soFarBytes * 100 / totalBytes;
                        updateProgress(progress);
                    }

                    @Override
                    protected void a(a_2 task, Throwable e) {
                        super.a(task, e);
                        showError("下载失败");
                    }

                    @Override
                    protected void a(a_2 task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {
                        super.a(task, etag, isContinue, soFarBytes, totalBytes);
                    }

                    @Override
                    protected void c(a_2 task, int soFarBytes, int totalBytes) {
                        super.c(task, soFarBytes, totalBytes);
                    }

                    @Override
                    protected void c(a_2 task) {
                        super.c(task);
                        ToastUtils.b("下载成功");
                        ApkUpdateNotifier.this.apkPath = task.k();
                        updateProgress(100);
                        try {
                            Intent intent = createInstallIntent();
                            if (null != intent) {
                                BaseApplication.instance.startActivity(intent);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    protected void d(a_2 task) {
                        super.d(task);
                    }
                }).c();

    }

}
