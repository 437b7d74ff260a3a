/*
 * Downloads an APK with FileDownloader, shows its progress in one system notification, and opens
 * the installer once the file is complete. The constructor builds a shared
 * NotificationCompat.Builder that later calls change and rebuild under the same notificationId, so
 * each update replaces the notification instead of adding another. Progress callbacks turn bytes
 * into a percentage for updateProgress. Completion records apkPath, which createInstallIntent
 * needs before it will build an intent, then marks 100% and starts the install activity. Errors
 * replace the title and text with a failure message.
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
import android.text.TextUtils;

import com.blankj.utilcode.util.ToastUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.PathUtils;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadSampleListener;
import com.liulishuo.filedownloader.FileDownloader;

import java.io.File;

import net.fenrelix.answer.BaseApplication;
import net.fenrelix.core.R;

public class ApkUpdateNotifier {

    Context context;
    NotificationManager notificationManager;
    /**
     * Shared by every update method: each one edits this builder, rebuilds notification and posts
     * it under notificationId.
     */
    NotificationCompat.Builder builder;
    String channelId = "upgrade";
    int notificationId = 99990;
    Notification notification;

    public ApkUpdateNotifier(Context context) {
        this.context = context;
        initNotification(context);
    }

    /**
     * Must run before any notify call, because showError and updateProgress use builder and
     * notificationManager without null checks.
     */
    private void initNotification(Context context) {
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        //Sdk26以上的系统上，显示通知必须设置channel（频道）
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId, channelId,
                    NotificationManager.IMPORTANCE_LOW);
            notificationManager.createNotificationChannel(channel);
        }

        builder = new NotificationCompat.Builder(context, channelId);
        // Starts at 0 of 100 with the downloading text; the notification is built here but not
        // posted until the first progress or error callback.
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

    /**
     * progress is a percentage; below 100 the text shows it, so 42 gives the downloading text
     * followed by （42%）, while 100 or more switches to the success text and attaches the install
     * intent.
     */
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
                // Tapping the finished notification opens the installer; request code 999 with
                // FLAG_UPDATE_CURRENT makes a later call update the same pending intent rather
                // than create another.
                notification.contentIntent = PendingIntent.getActivity(context, 999, installIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            }
        }
        notificationManager.notify(notificationId, notification);
    }

    /**
     * Returns null until completed() has set apkPath, so a progress of 100 reported before
     * completion gets no tap action. FLAG_ACTIVITY_NEW_TASK is required because the intent is
     * started from the application context, not an activity.
     */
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

    /**
     * Empty or null URLs are ignored. The true passed to setPath treats the internal files path as
     * a directory, so the library picks the file name that completed() later reads back.
     */
    public void download(String downloadUrl) {

        if (StringUtils.isEmpty(downloadUrl)) {
            return;
        }
        String downloadDir = PathUtils.getInternalAppFilesPath();
        FileDownloader.getImpl()
                .create(downloadUrl)
                .setPath(downloadDir, true)
                .setCallbackProgressTimes(300)
                .setMinIntervalUpdateSpeed(400)
                .setTag("apk_download")
                .setListener(new FileDownloadSampleListener() {

                    @Override
                    protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        super.pending(task, soFarBytes, totalBytes);
                    }

                    @Override
                    protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        super.progress(task, soFarBytes, totalBytes);
                        LogUtils.d(("Upgrade"), soFarBytes + " / " + totalBytes);
                        // Multiplies as long so large files cannot overflow int; 60,000,000 of
                        // 120,000,000 bytes gives 50, and a total of 0 or less reports 0.
                        int progress = totalBytes > 0 ? (int) (soFarBytes * 100L / totalBytes) : 0;
                        updateProgress(progress);
                    }

                    @Override
                    protected void error(BaseDownloadTask task, Throwable e) {
                        super.error(task, e);
                        showError("下载失败");
                    }

                    @Override
                    protected void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {
                        super.connected(task, etag, isContinue, soFarBytes, totalBytes);
                    }

                    @Override
                    protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        super.paused(task, soFarBytes, totalBytes);
                    }

                    @Override
                    protected void completed(BaseDownloadTask task) {
                        super.completed(task);
                        ToastUtils.showShort("下载成功");
                        // apkPath must be set before updateProgress(100) so the finished
                        // notification gets its install intent.
                        ApkUpdateNotifier.this.apkPath = task.getTargetFilePath();
                        updateProgress(100);
                        // Launch failures are caught and printed so the callback finishes
                        // normally; the notification still offers the install when tapped.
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
                    protected void warn(BaseDownloadTask task) {
                        super.warn(task);
                    }
                }).start();

    }

}
