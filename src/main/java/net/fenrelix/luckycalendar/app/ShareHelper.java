package net.fenrelix.luckycalendar.app;

import cn.jiguang.share.android.api.JShareInterface;
import cn.jiguang.share.android.api.PlatActionListener;
import cn.jiguang.share.android.api.ShareParams;

/**
 * 通过 JShare 分享到微信
 */
public class ShareHelper {
    static final String WECHAT = "Wechat";

    public static void share(ShareParams params, PlatActionListener listener) {
        JShareInterface.share(WECHAT, params, listener);
    }
}
