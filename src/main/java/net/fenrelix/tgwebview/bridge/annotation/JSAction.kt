package net.fenrelix.tgwebview.bridge.annotation

/** tangJSBridge://{action}/{method}?...#{callbackId} 中的 action */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.CLASS)
annotation class JSAction(val action: String)
