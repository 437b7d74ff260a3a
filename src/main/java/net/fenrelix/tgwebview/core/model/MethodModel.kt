/*
 * Pairs a reflected Method with a BaseJsAction; toString prints both fields.
 */
package net.fenrelix.tgwebview.core.model

import java.lang.reflect.Method
import net.fenrelix.tgwebview.bridge.core.BaseJsAction

data class MethodModel(val method: Method, val action: BaseJsAction) {
    override fun toString(): String {
        return "MethodModel(method=$method, action=$action)"
    }
}
