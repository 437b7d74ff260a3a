/*
 * Keeps two things: a registry from JavaScript action names to annotated methods, and an ordered
 * chain of dispatchers for incoming messages. registerAction reads an action class's JSAction name
 * and records its JSMethod-annotated declared methods under their names. dispatch offers each
 * message to the dispatchers in the order they were added. Subclasses supply the message handler
 * and connect the bridge to the web view in attach.
 */
package net.fenrelix.tgwebview.bridge.core

import net.fenrelix.tgwebview.TWebView
import net.fenrelix.tgwebview.bridge.annotation.JSAction
import net.fenrelix.tgwebview.bridge.annotation.JSMethod
import net.fenrelix.tgwebview.core.model.JSActionCacheModel
import net.fenrelix.tgwebview.core.model.MethodModel
import java.lang.reflect.Method
import java.util.HashMap
import java.util.LinkedList

abstract class BaseBridge(private val webView: TWebView) {
    private var listener: TWebView.WebEventListener? = null
    private val dispatchers: LinkedList<Dispatcher> = LinkedList()
    private val actionCaches: HashMap<String, JSActionCacheModel> = HashMap()

    fun getWebView(): TWebView {
        return webView
    }

    fun getActionCaches(): HashMap<String, JSActionCacheModel> {
        return actionCaches
    }

    fun getListener(): TWebView.WebEventListener? {
        return listener
    }

    fun setListener(listener: TWebView.WebEventListener?) {
        this.listener = listener
    }

    fun addDispatcher(dispatcher: Dispatcher) {
        dispatchers.add(dispatcher)
    }

    /**
     * Stops at the first dispatcher that returns true. If no dispatcher accepts the message, or
     * none are registered, the message is silently dropped.
     */
    open fun dispatch(msg: String?): Unit {
        dispatchers.forEach {
            if (it.dispatch(this, msg)) {
                return
            }
        }
    }

    /**
     * The bridge is set on the action before validation, so even a rejected action keeps a
     * reference to it. Classes sharing a JSAction name merge into one cache, and a later method
     * with the same JSMethod name replaces the earlier entry.
     */
    fun registerAction(action: BaseJsAction) {
        action.setBridge(this)
        val jsAction = action.javaClass.getAnnotation(JSAction::class.java)
                ?: throw IllegalStateException("registerJSAction ${action.javaClass.canonicalName} failed,it must annotation by JSAction!")
        if (jsAction.action.isBlank()) {
            throw IllegalStateException("registerJSAction ${action.javaClass.canonicalName} failed,action of JSAction must no be blank!")
        }
        val actionCache = actionCaches.get(jsAction.action) ?: JSActionCacheModel(HashMap())
        // declaredMethods covers only methods declared on the class itself, whatever their
        // visibility, and leaves out inherited ones.
        val methods = action.javaClass.declaredMethods

        fun registerMethods(action: BaseJsAction, cache: JSActionCacheModel): JSActionCacheModel {
            methods.forEach { method: Method ->
                val jsMethod = method.getAnnotation(JSMethod::class.java)
                // Methods without JSMethod, or with a blank name, are skipped without error.
                val name = jsMethod?.name?.takeIf { it.isNotBlank() }
                name?.let {
                    cache.map.put(it, MethodModel(method, action))
                }
            }
            return cache
        }

        actionCaches.put(jsAction.action, registerMethods(action, actionCache))
    }

    protected abstract fun getHandler(): BaseMessageHandler

    abstract fun attach()
}
