package net.fenrelix.tgwebview.bridge.action

import net.fenrelix.tgwebview.BridgeMessage
import net.fenrelix.tgwebview.bridge.annotation.JSAction
import net.fenrelix.tgwebview.bridge.annotation.JSCallBack
import net.fenrelix.tgwebview.bridge.annotation.JSMethod
import net.fenrelix.tgwebview.bridge.core.BaseJsAction

/** tangJSBridge://app/closeWebView#callbackId */
@JSAction("app")
class AppAction : BaseJsAction() {
    @JSMethod("closeWebView")
    fun closeWebView(@JSCallBack callback: BridgeMessage) {
        getBridge()?.getListener()?.onCloseWebView(callback)
    }
}
