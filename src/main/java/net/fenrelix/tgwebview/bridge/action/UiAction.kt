package net.fenrelix.tgwebview.bridge.action

import net.fenrelix.tgwebview.BridgeMessage
import net.fenrelix.tgwebview.bridge.annotation.JSAction
import net.fenrelix.tgwebview.bridge.annotation.JSCallBack
import net.fenrelix.tgwebview.bridge.annotation.JSMethod
import net.fenrelix.tgwebview.bridge.annotation.JSQuery
import net.fenrelix.tgwebview.bridge.core.BaseJsAction

/** tangJSBridge://ui/setTitle?title=...#callbackId */
@JSAction("ui")
class UiAction : BaseJsAction() {
    @JSMethod("setTitle")
    fun setTitle(@JSQuery("title") title: String?, @JSCallBack callback: BridgeMessage) {
        val bridge = getBridge() ?: return
        bridge.getWebView().evaluateCallback(callback)
        bridge.getListener()?.onSetTitle(title)
    }
}
