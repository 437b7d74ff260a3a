/*
 * Base for handlers that receive raw bridge messages and reach their bridge.
 */
package net.fenrelix.tgwebview.bridge.core

abstract class BaseMessageHandler(private val bridge: BaseBridge) {

    protected fun getBridge(): BaseBridge {
        return bridge
    }

    abstract fun handle(msg: String?): Unit
}
