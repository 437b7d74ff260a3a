/*
 * Base for actions driven by a parsed URI, giving subclasses that URI and the bridge.
 */
package net.fenrelix.tgwebview.bridge.core

import android.net.Uri

abstract class BaseUriAction(private val bridge: BaseBridge, private val uri: Uri) {
    protected fun getBridge(): BaseBridge {
        return bridge
    }

    protected fun getUri(): Uri {
        return uri
    }
}
