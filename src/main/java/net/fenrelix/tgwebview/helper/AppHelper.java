/*
 * Provides static device and app lookups. The device ID is read from TelephonyManager and kept in
 * a static field, and getCuuid returns that same value. Other helpers check whether a package is
 * installed, take the channel from manifest metadata with ChannelReader as a fallback, and
 * broadcast a request for the media scanner to index a file.
 */
package net.fenrelix.tgwebview.helper;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.blankj.utilcode.util.MetaDataUtils;
import com.talletra.reader.util.ChannelReader;

public final class AppHelper {

    /**
     * Empty means the ID has not been read yet or could not be read; once it is non-empty, every
     * later call returns it without a lookup.
     */
    private static String deviceId = "";
    private static String appChannel = "";
    private static int cachedValue = -1;


    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getDeviceId(Context context) {
        // Without a context, the cached value is returned as it stands, possibly empty.
        if (context == null) {
            return deviceId;
        }
        if (!TextUtils.isEmpty(deviceId)) {
            return deviceId;
        }
        // Without READ_PHONE_STATE the ID stays empty, and the lookup is tried again on the next
        // call that supplies a context.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            try {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                if (tm != null) {
                    deviceId = tm.getDeviceId();
                }
            } catch (Exception e) {
                // device id stays empty when it cannot be read
            }
        }
        return deviceId;
    }

    /**
     * 判断apk是否安装
     *
     * @param context  上下文
     * @param packName pack name
     * @return ture 已安装
     */
    public static boolean isAppInstalled(Context context, String packName) {
        boolean installed = false;
        if (context == null || packName == null || "".equals(packName)) {
            return installed;
        }
        try {
            // getPackageInfo throws NameNotFoundException for a package that is not installed; the
            // catch below turns that into false.
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(packName, PackageManager.GET_ACTIVITIES);
            if (pInfo != null) {
                installed = true;
            }
        } catch (Exception e) {
            installed = false;
        }
        return installed;
    }

    public static String getChannel(Context context) {
        // The APP_CHANNEL manifest metadata takes precedence; ChannelReader is consulted only when
        // that value is missing or empty.
        String channel = MetaDataUtils.getMetaDataInApp("APP_CHANNEL");
        if (TextUtils.isEmpty(channel)) {
            channel = ChannelReader.getChannel(context);
        }
        return channel;
    }

    public static String getCuuid(Context context) {
        return getDeviceId(context);
    }

    public static void scanMediaFile(Context context, Uri fileUri) {
        if (context == null) {
            return;
        }
        //通知系统图库扫描
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        mediaScanIntent.setData(fileUri);
        context.sendBroadcast(mediaScanIntent);
    }

}
