package net.fenrelix.tgwebview.bridge.annotation

/** 参数取 uri 的 query 参数 */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.VALUE_PARAMETER)
annotation class JSQuery(val query: String)
