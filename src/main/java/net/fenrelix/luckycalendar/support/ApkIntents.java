package net.fenrelix.luckycalendar.support;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import java.io.File;

import net.fenrelix.answer.BaseApplication;

public class ApkIntents {
    /**
     * 安装 apk 的 intent
     */
    public static Intent getInstallIntent(String apkPath) {
        if (TextUtils.isEmpty(apkPath)) {
            return null;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        FileIntentUtils.setIntentDataAndType(BaseApplication.instance, intent, "application/vnd.android.package-archive", new File(apkPath), true);
        return intent;
    }

    /**
     * 在浏览器中打开
     */
    public static void openBrowser(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
