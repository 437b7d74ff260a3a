package net.fenrelix.tgwebview.bridge.impl

import net.fenrelix.tgwebview.TWebView
import net.fenrelix.tgwebview.bridge.action.ActionA
import net.fenrelix.tgwebview.bridge.action.ActionB
import net.fenrelix.tgwebview.bridge.action.ActionC
import net.fenrelix.tgwebview.bridge.action.ActionD
import net.fenrelix.tgwebview.bridge.action.ActionE
import net.fenrelix.tgwebview.bridge.action.ActionF
import net.fenrelix.tgwebview.bridge.core.BaseBridge
import net.fenrelix.tgwebview.bridge.core.BaseEventHandler
import net.fenrelix.tgwebview.bridge.core.BaseMessageHandler
import net.fenrelix.tgwebview.core.bridge.JsBridge

class MessageCenterBridge(webView: TWebView) : BaseBridge(webView) {
    init {
        registerSchemeDispatcher()
        registerActions()
    }

    private val handler: BaseMessageHandler = MessageHandler(this)
    private val eventHandler: BaseEventHandler = EventNotifier(this)
    private val interfaceName: String = "__TangMessageCenter"
    override fun attach() {
        getWebView().addJavascriptInterface(JsBridge(getHandler()), interfaceName)
    }


    private fun registerSchemeDispatcher() {
        addDispatcher(SchemeDispatcher())
    }

    private fun registerActions() {
        registerAction(ActionA())
        registerAction(ActionB())
        registerAction(ActionC())
        registerAction(ActionD())
        registerAction(ActionE())
        registerAction(ActionF())
    }

    override fun getHandler(): BaseMessageHandler {
        return handler
    }
}
