/*
 * Receives JPush events. It logs custom messages and arriving notifications. When a notification
 * is tapped, it chooses between opening SplashActivity itself and the SDK's default handling, and
 * that choice rests only on the notification's extras JSON.
 */
package net.fenrelix.luckycalendar.receiver;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.api.NotificationMessage;
import cn.jpush.android.service.JPushMessageReceiver;

import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.LogUtils;
import com.google.gson.JsonObject;

import net.fenrelix.answer.ui.SplashActivity;

/**
 * 接收推送自定义消息
 */
public class PReceiver extends JPushMessageReceiver {
    /**
     * 接收app自定义的消息
     */
    @Override
    public void onMessage(Context context, CustomMessage customMessage) {
        super.onMessage(context, customMessage);
        // Only logs after the SDK's default handling; the message content is not read.
        LogUtils.d("Test", "onMessage....");
    }

    /**
     * 在通知到达的时候接收
     */
    @Override
    public void onNotifyMessageArrived(Context context, NotificationMessage notificationMessage) {
        super.onNotifyMessageArrived(context, notificationMessage);
        LogUtils.d("Test", "onNotifyMessageArrived...." + notificationMessage.toString());
    }

    /**
     * 在通知被点击的时候接收
     */
    @Override
    public void onNotifyMessageOpened(Context context, NotificationMessage notificationMessage) {
        String extra = notificationMessage.notificationExtras;
        // Empty or absent extras go straight to the default handling at the end.
        if (!TextUtils.isEmpty(extra)) {
            JsonObject json = GsonUtils.getGson().fromJson(extra, JsonObject.class);
            try {
                // Only a selfAction value that reads as true takes the custom path; for example
                // {"selfAction":false}, or extras with no selfAction key, fall through to the
                // default handling.
                if (json.has("selfAction") && json.get("selfAction").getAsBoolean()) {
                    // dest 缺失时抛出异常，走默认处理
                    json.get("dest").getAsString();
                    Intent intent = new Intent(context, SplashActivity.class);
                    // A broadcast receiver's context is not an Activity, so the new-task flag is
                    // needed to start one from it.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                    // Returning here skips super, so the SDK's own open behaviour does not also
                    // run.
                    return;
                }
            } catch (Exception e) {
            }
        }
        // 其他情况走默认的方式
        super.onNotifyMessageOpened(context, notificationMessage);
    }
}
