package net.fenrelix.tgwebview.bridge.invoke

import android.net.Uri
import net.fenrelix.tgwebview.BridgeMessage
import net.fenrelix.tgwebview.bridge.annotation.JSCallBack
import net.fenrelix.tgwebview.bridge.annotation.JSQuery
import net.fenrelix.tgwebview.bridge.core.BaseBridge
import net.fenrelix.tgwebview.bridge.core.BaseJsAction
import net.fenrelix.tgwebview.bridge.core.BaseUriAction
import net.fenrelix.tgwebview.core.model.JSActionCacheModel
import java.lang.reflect.Method

class UriActionInvoker(bridge:BaseBridge,uri: Uri) : BaseUriAction(bridge,uri) {
    /**
     * Read from the URI once, at construction.
     */
    private val host = uri.host
    private val path = uri.lastPathSegment
    private val fragment = uri.fragment

    fun invoke(): Boolean {
        if (host == null || host.isBlank()) {
            return false
        }
        if (path == null || path.isBlank()) {
            return false
        }
        val cache = getBridge().getActionCaches().get(host) ?: return false
        return invokeCache(cache)
    }

    private fun invokeCache(cache: JSActionCacheModel): Boolean {
        val model = cache.map.get(path) ?: return false
        return invokeMethod(model.action, model.method)
    }

    /**
     * Each annotation adds one argument. So a parameter carrying both JSQuery and JSCallBack adds
     * two arguments and breaks the count check unless another parameter has none. A missing query
     * parameter becomes null.
     */
    private fun invokeMethod(action: BaseJsAction, method: Method): Boolean {
        val typesCount = method.parameterTypes.size
        if (typesCount > 0) {
            val array = ArrayList<Any?>()
            val types = method.parameterAnnotations
            for (i in types.indices) {
                types[i].forEach {
                    when (it) {
                        is JSQuery -> array.add(getUri().getQueryParameter(it.query))
                        is JSCallBack -> array.add(BridgeMessage.of(if (it.query.isBlank()) fragment else getUri().getQueryParameter(it.query)))
                        else -> {
                        }
                    }
                }
            }
            if (array.size != typesCount) {
                throw IllegalStateException("method ${method.name} parameters must be annotation by JSQuery or JSCallBack")
            }
            // Any exception from the reflective call surfaces as IllegalStateException, including
            // one thrown inside the action method.
            try {
                method.invoke(action, *array.toTypedArray())
            } catch (e: Exception) {
                throw IllegalStateException("method ${method.name} parameters must be String or BridgeMessage")
            }
        } else {
            // Exceptions here are not wrapped and propagate as thrown by Method.invoke.
            method.invoke(action)
        }
        // True means the method was found and called, whatever it returned.
        return true
    }


}
