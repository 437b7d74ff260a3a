package net.fenrelix.tgwebview.bridge.action

import net.fenrelix.tgwebview.BridgeMessage
import net.fenrelix.tgwebview.bridge.annotation.JSAction
import net.fenrelix.tgwebview.bridge.annotation.JSCallBack
import net.fenrelix.tgwebview.bridge.annotation.JSMethod
import net.fenrelix.tgwebview.bridge.core.BaseJsAction

/** tangJSBridge://data/verifyToken?verifyCallbackName=...#callbackId */
@JSAction("data")
class DataAction : BaseJsAction() {
    @JSMethod("verifyToken")
    fun verifyToken(@JSCallBack callback: BridgeMessage, @JSCallBack("verifyCallbackName") verifyCallback: BridgeMessage) {
        val bridge = getBridge() ?: return
        bridge.getWebView().evaluateCallback(callback)
        bridge.getListener()?.onVerifyToken(verifyCallback)
    }
}
