/*
 * Base for event handlers; it keeps its bridge private, exposing nothing.
 */
package net.fenrelix.tgwebview.bridge.core

abstract class BaseEventHandler(private val bridge: BaseBridge) {
}
