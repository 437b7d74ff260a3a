/*
 * Holds one WeChat IWXAPI for the whole process. init creates the API and registers it with
 * AppFlags.wxAppId, and it registers again whenever WeChat broadcasts a refresh. sendLoginRequest
 * initializes lazily from DataHelper.context if needed and then sends an auth request with the
 * snsapi_userinfo scope. If WeChat is not installed, it shows a toast and passes a failure to the
 * Cocos wxLoginCallback.
 */
package net.fenrelix.luckycalendar.data;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.Gravity;

import com.blankj.utilcode.util.ToastUtils;
import com.blankj.utilcode.util.LogUtils;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import net.fenrelix.bridge.BridgeModel;
import net.fenrelix.bridge.CocosBridge;

public class WechatHelper {
    static Context context;
    static IWXAPI api;

    public static IWXAPI getApi() {
        return api;
    }

    public static void init(Context context) {
        WechatHelper.context = context;

        LogUtils.d("WechatHelper.init", "appId: " + AppFlags.wxAppId);

        // The third argument, true, asks the SDK to check the app signature.
        api = WXAPIFactory.createWXAPI(context, AppFlags.wxAppId, true);
        api.registerApp(AppFlags.wxAppId);

//      将该app注册到微信
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                api.registerApp(AppFlags.wxAppId);
            }
        }, new IntentFilter("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));
    }

    public static void sendLoginRequest() {
        // Lazy init depends on DataHelper.init having set its context first.
        if (api == null) {
            WechatHelper.init(DataHelper.context);
        }

        if (!api.isWXAppInstalled()) {
            ToastUtils.make().setGravity(Gravity.CENTER, 0, 0).show("没有安装微信");
            CocosBridge.jsCallback(CocosBridge.wxLoginCallback,BridgeModel.fail());
            return;
        }

        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        // The state value comes back with the auth response, so the receiver can match it to this
        // request.
        req.state = "tang_login";
        api.sendReq(req);

        LogUtils.d("WechatHelper.senAuth", "appId: " + AppFlags.wxAppId);
    }

}
