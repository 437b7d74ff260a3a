package net.fenrelix.tgwebview.bridge.action

import net.fenrelix.tgwebview.BridgeMessage
import net.fenrelix.tgwebview.bridge.annotation.JSAction
import net.fenrelix.tgwebview.bridge.annotation.JSCallBack
import net.fenrelix.tgwebview.bridge.annotation.JSMethod
import net.fenrelix.tgwebview.bridge.annotation.JSQuery
import net.fenrelix.tgwebview.bridge.core.BaseJsAction

/** tangJSBridge://device/chooseImage?type=...&chooseCallbackName=...#callbackId */
@JSAction("device")
class DeviceAction : BaseJsAction() {
    @JSMethod("chooseImage")
    fun chooseImage(@JSQuery("type") type: String?, @JSCallBack callback: BridgeMessage, @JSCallBack("chooseCallbackName") chooseCallback: BridgeMessage) {
        val bridge = getBridge() ?: return
        bridge.getWebView().evaluateCallback(callback)
        bridge.getListener()?.onChooseImage(type?.toIntOrNull() ?: 0, chooseCallback)
    }
}
