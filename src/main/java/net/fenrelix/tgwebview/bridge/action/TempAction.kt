package net.fenrelix.tgwebview.bridge.action

import net.fenrelix.tgwebview.BridgeMessage
import net.fenrelix.tgwebview.bridge.annotation.JSAction
import net.fenrelix.tgwebview.bridge.annotation.JSCallBack
import net.fenrelix.tgwebview.bridge.annotation.JSMethod
import net.fenrelix.tgwebview.bridge.core.BaseJsAction

/** tangJSBridge://temp/parameter?tempParameterCallBack=...#callbackId：回传 loadUrl 时的 cl_storage_tmp_value */
@JSAction("temp")
class TempAction : BaseJsAction() {
    @JSMethod("parameter")
    fun parameter(@JSCallBack callback: BridgeMessage, @JSCallBack("tempParameterCallBack") tempCallback: BridgeMessage) {
        val webView = getBridge()?.getWebView() ?: return
        webView.evaluateCallback(callback)
        tempCallback.put("tempValue", webView.storageTmpValue)
        webView.evaluateCallback(tempCallback)
    }
}
