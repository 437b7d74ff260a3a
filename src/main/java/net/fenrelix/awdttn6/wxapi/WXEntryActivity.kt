/*
 * Receives results that WeChat sends back and turns login authorization responses into app events.
 * Both onCreate and onNewIntent pass the current intent to the API from WechatHelper, with this
 * activity as the handler, and that dispatch leads to onResp. onResp acts only on SendAuth
 * responses. On success it posts a Weixin event with the auth code. On cancel, denial or any other
 * error it posts MessageEvent(201, 0) and reports a failure to the Cocos login callback.
 */
package net.fenrelix.awdttn6.wxapi

import android.content.Intent
import android.os.Bundle

import cn.jiguang.share.wechat.WeChatHandleActivity

import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.LogUtils
import com.tencent.mm.sdk.modelbase.BaseReq
import com.tencent.mm.sdk.modelbase.BaseResp
import com.tencent.mm.sdk.modelmsg.SendAuth
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler

import net.fenrelix.answer.model.MessageEvent
import net.fenrelix.answer.model.Weixin
import net.fenrelix.bridge.BridgeModel
import net.fenrelix.bridge.CocosBridge
import net.fenrelix.luckycalendar.data.WechatHelper

import org.greenrobot.eventbus.EventBus

class WXEntryActivity : WeChatHandleActivity(), IWXAPIEventHandler {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        LogUtils.d("Weixin", "WXEntryActivity.onCreate...")
        // If getApi returns null, nothing is dispatched, so onResp and its finish call are not
        // reached from here.
        WechatHelper.getApi()?.handleIntent(intent, this)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        LogUtils.d("Weixin", "WXEntryActivity.onNewIntent...")
        // Replaces the stored intent, so later getIntent calls see this one instead of the intent
        // that first started the activity.
        setIntent(intent)
        WechatHelper.getApi()?.handleIntent(intent, this)
    }

    // 微信发送的请求将回调到onReq方法
    override fun onReq(baseReq: BaseReq?) {
    }

    //发送到微信请求的响应结果
    override fun onResp(baseResp: BaseResp?) {
        if (baseResp is SendAuth.Resp) {
            val errCode = baseResp.errCode
            LogUtils.d("Weixin", "WXEntryActivity.onResp： " + GsonUtils.toJson(baseResp))
            when (errCode) {
                BaseResp.ErrCode.ERR_OK -> {
                    LogUtils.d("WXEntryActivity", "code: " + baseResp.code)
                    // The success path posts only the Weixin event, carrying the literal 1, the
                    // error code and the auth code; the Cocos callback is not called here.
                    EventBus.getDefault().post(Weixin(1, errCode, baseResp.code))
                }
                BaseResp.ErrCode.ERR_USER_CANCEL -> {
                    EventBus.getDefault().post(MessageEvent(201, 0))
                    // Cancel and denial send the distinct codes -1 and -2 with a reason text,
                    // while unlisted errors fall through to BridgeModel.fail().
                    CocosBridge.jsCallback(CocosBridge.wxLoginCallback, BridgeModel.instance(-1, "cancel", null))
                }
                BaseResp.ErrCode.ERR_AUTH_DENIED -> {
                    EventBus.getDefault().post(MessageEvent(201, 0))
                    CocosBridge.jsCallback(CocosBridge.wxLoginCallback, BridgeModel.instance(-2, "denied", null))
                }
                else -> {
                    EventBus.getDefault().post(MessageEvent(201, 0))
                    CocosBridge.jsCallback(CocosBridge.wxLoginCallback, BridgeModel.fail())
                }
            }

        }
        // This runs after every response, not only login results, so the activity closes once
        // WeChat has answered.
        finish()
    }

}
