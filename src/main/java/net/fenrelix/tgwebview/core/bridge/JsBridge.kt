/*
 * Forwards each string posted from JavaScript to a message handler, and runs that handler on the
 * main thread.
 */
package net.fenrelix.tgwebview.core.bridge

import android.os.Handler
import android.os.Looper
import android.webkit.JavascriptInterface
import net.fenrelix.tgwebview.bridge.core.BaseMessageHandler

class JsBridge(jsToNativeHandler: BaseMessageHandler) {


    private val handler: BaseMessageHandler = jsToNativeHandler; //处理js传递过来的数据
    private val mainHandler = Handler(Looper.getMainLooper())


    @JavascriptInterface
    fun postMessage(message: String) {
        // JavaScript interface calls arrive on a WebView background thread, so each message is
        // queued on the main looper and handled there in arrival order.
        mainHandler.post(Runnable {
            handler.handle(message)
        })

    }
}
