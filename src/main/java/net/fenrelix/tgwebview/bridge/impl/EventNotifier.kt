/*
 * Holds a script template that, once %s is filled with a detail value, fires a fixed-name
 * CustomEvent on window.
 */
package net.fenrelix.tgwebview.bridge.impl

import net.fenrelix.tgwebview.bridge.core.BaseBridge
import net.fenrelix.tgwebview.bridge.core.BaseEventHandler

class EventNotifier(
        bridge: BaseBridge
) : BaseEventHandler(bridge) {
    private val script: String = "(function() {const event = new CustomEvent('__CLNativeDidPostNotification', {detail: %s});window.dispatchEvent(event);})();"
}
