/*
 * Concrete bridge that registers the scheme dispatcher and six action objects while it is being
 * constructed. On attach it exposes a JsBridge, which wraps the handler, to the page under a fixed
 * interface name. Messages that reach MessageHandler go back into dispatch and then to
 * SchemeDispatcher, which resolves them against the registered actions.
 */
package net.fenrelix.tgwebview.bridge.impl

import net.fenrelix.tgwebview.TWebView
import net.fenrelix.tgwebview.bridge.action.UiAction
import net.fenrelix.tgwebview.bridge.action.AppAction
import net.fenrelix.tgwebview.bridge.action.DataAction
import net.fenrelix.tgwebview.bridge.action.DeviceAction
import net.fenrelix.tgwebview.bridge.action.TempAction
import net.fenrelix.tgwebview.bridge.action.OpenApiAction
import net.fenrelix.tgwebview.bridge.core.BaseBridge
import net.fenrelix.tgwebview.bridge.core.BaseEventHandler
import net.fenrelix.tgwebview.bridge.core.BaseMessageHandler
import net.fenrelix.tgwebview.core.bridge.JsBridge

class MessageCenterBridge(webView: TWebView) : BaseBridge(webView) {
    /**
     * This init block runs before the property initializers declared below it. So handler and
     * eventHandler are still unset during registration, which does not use them.
     */
    init {
        registerSchemeDispatcher()
        registerActions()
    }

    private val handler: BaseMessageHandler = MessageHandler(this)
    private val eventHandler: BaseEventHandler = EventNotifier(this)
    private val interfaceName: String = "__TangMessageCenter"
    /**
     * Must be called after construction, because the handler passed here is only assigned once the
     * initializers above have run.
     */
    override fun attach() {
        getWebView().addJavascriptInterface(JsBridge(getHandler()), interfaceName)
    }


    private fun registerSchemeDispatcher() {
        addDispatcher(SchemeDispatcher())
    }

    private fun registerActions() {
        registerAction(UiAction())
        registerAction(AppAction())
        registerAction(DataAction())
        registerAction(DeviceAction())
        registerAction(TempAction())
        registerAction(OpenApiAction())
    }

    override fun getHandler(): BaseMessageHandler {
        return handler
    }
}
