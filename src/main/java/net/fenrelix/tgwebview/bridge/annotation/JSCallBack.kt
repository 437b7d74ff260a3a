package net.fenrelix.tgwebview.bridge.annotation

/** 参数为回调消息：query 为空时取 uri 的 fragment，否则取该 query 参数作 callbackId */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.VALUE_PARAMETER)
annotation class JSCallBack(val query: String = "")
