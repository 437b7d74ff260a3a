/*
 * Forwards every raw message unchanged, null included, to its bridge's dispatch method.
 */
package net.fenrelix.tgwebview.bridge.impl

import net.fenrelix.tgwebview.bridge.core.BaseBridge
import net.fenrelix.tgwebview.bridge.core.BaseMessageHandler

class MessageHandler(bridge: BaseBridge) : BaseMessageHandler(bridge) {
    override fun handle(msg: String?) {
        getBridge().dispatch(msg)
    }
}
