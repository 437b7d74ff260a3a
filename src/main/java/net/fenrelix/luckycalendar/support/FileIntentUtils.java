package net.fenrelix.luckycalendar.support;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import java.io.File;

/**
 * 给 intent 设置文件数据（7.0 以上通过 FileProvider 授权）
 */
public class FileIntentUtils {
    public static void setIntentDataAndType(Context context, Intent intent, String type, File file, boolean writeAble) {
        intent.setDataAndType(getUri(context, intent, file, writeAble), type);
    }

    // 交给其他应用的文件 uri，intent 同时获得授权
    public static Uri getUri(Context context, Intent intent, File file, boolean writeAble) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return Uri.fromFile(file);
        }
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (writeAble) {
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
    }
}
