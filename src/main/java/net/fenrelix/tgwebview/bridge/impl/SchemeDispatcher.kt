/*
 * Accepts only messages that parse as URIs with the exact, case-sensitive tangJSBridge scheme, and
 * only while the web view's current URL passes WebUtils.isTrustedUrl. An accepted URI goes to
 * UriActionInvoker, and the invoker's result becomes this dispatcher's answer.
 */
package net.fenrelix.tgwebview.bridge.impl

import android.net.Uri
import net.fenrelix.tgwebview.BridgeMessage
import net.fenrelix.tgwebview.WebUtils
import net.fenrelix.tgwebview.bridge.core.BaseBridge
import net.fenrelix.tgwebview.bridge.core.Dispatcher
import net.fenrelix.tgwebview.bridge.invoke.UriActionInvoker

class SchemeDispatcher:Dispatcher {
    override fun dispatch(bridge: BaseBridge, msg: String?): Boolean {
        msg?:return false
        if (msg.isBlank()) {
            return false
        }
        val uri = Uri.parse(msg)
        when (uri.scheme) {
            "tangJSBridge" -> {
                if (WebUtils.isTrustedUrl(bridge.getWebView().url)) {
                    return UriActionInvoker(bridge, uri).invoke().also {
                        // 未找到对应的 action 时回调失败结果
                        if (!it) {
                            val message = BridgeMessage.of(uri.fragment)
                            message.setResult(-10000)
                            bridge.getWebView().evaluateCallback(message)
                        }
                    }
                }
                // Untrusted pages get false with no callback, so any later dispatcher can still
                // try the message.
                return false
            }
            else -> return false
        }
    }

    companion object
}
