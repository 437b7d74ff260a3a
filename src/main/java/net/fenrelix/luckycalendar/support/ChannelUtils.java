/*
 * Resolves the distribution channel name: it prefers the APP_CHANNEL meta-data entry in the app
 * manifest and falls back to ChannelReader when that entry is empty or absent.
 */
package net.fenrelix.luckycalendar.support;

import android.content.Context;
import android.text.TextUtils;

import com.blankj.utilcode.util.MetaDataUtils;
import com.talletra.reader.util.ChannelReader;

public final class ChannelUtils {

    private static String cachedSource = "";
    private static String cachedChannel = "";
    private static int cachedVersion = -1;

    /**
     * 获取渠道
     **/
    public static String getChannel(Context context) {
        String channel = MetaDataUtils.getMetaDataInApp("APP_CHANNEL");
        if(TextUtils.isEmpty(channel)){
            channel = ChannelReader.getChannel(context);
        }
        return channel;
    }



}
