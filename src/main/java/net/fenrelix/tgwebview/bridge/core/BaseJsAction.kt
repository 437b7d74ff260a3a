/*
 * Base for JavaScript-callable actions; its bridge stays null until registerAction sets it.
 */
package net.fenrelix.tgwebview.bridge.core

open class BaseJsAction {
    private var bridge: BaseBridge? = null

    fun setBridge(bridge: BaseBridge) {
        this.bridge = bridge
    }

    protected fun getBridge(): BaseBridge? {
        return bridge
    }
}
