package net.fenrelix.tgwebview.bridge.annotation

@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FUNCTION)
annotation class JSMethod(val name: String)
