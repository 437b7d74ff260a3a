/*
 * Wraps a map from string keys to method-and-action pairs.
 */
package net.fenrelix.tgwebview.core.model

import java.util.HashMap

data class JSActionCacheModel(val map: HashMap<String, MethodModel>) {

}
