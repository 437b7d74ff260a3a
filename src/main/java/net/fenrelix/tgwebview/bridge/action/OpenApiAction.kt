package net.fenrelix.tgwebview.bridge.action

import net.fenrelix.tgwebview.BridgeMessage
import net.fenrelix.tgwebview.bridge.annotation.JSAction
import net.fenrelix.tgwebview.bridge.annotation.JSCallBack
import net.fenrelix.tgwebview.bridge.annotation.JSMethod
import net.fenrelix.tgwebview.bridge.annotation.JSQuery
import net.fenrelix.tgwebview.bridge.core.BaseJsAction
import net.fenrelix.tgwebview.helper.AppHelper

/** tangJSBridge://openApi/isAppInstalled?name=...#callbackId：code 1 已安装，-1 未安装 */
@JSAction("openApi")
class OpenApiAction : BaseJsAction() {
    @JSMethod("isAppInstalled")
    fun isAppInstalled(@JSQuery("name") name: String?, @JSCallBack callback: BridgeMessage) {
        val webView = getBridge()?.getWebView() ?: return
        callback.put("code", if (AppHelper.isAppInstalled(webView.context, name)) 1 else -1)
        webView.evaluateCallback(callback)
    }
}
