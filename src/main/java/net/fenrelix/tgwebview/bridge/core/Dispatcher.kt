package net.fenrelix.tgwebview.bridge.core

interface Dispatcher {
    /** 处理了这条消息时返回 true */
    fun dispatch(bridge: BaseBridge, msg: String?): Boolean
}
