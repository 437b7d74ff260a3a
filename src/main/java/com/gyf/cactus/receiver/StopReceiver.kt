/*
 * Listens for a stop broadcast named after this app's package and runs a callback when it arrives.
 * Creating an instance registers it right away, so the callback should be set soon after create.
 * On a matching broadcast it unregisters itself, then invokes the callback.
 */
package com.gyf.cactus.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter

class StopReceiver private constructor(val context: Context) : BroadcastReceiver() {
    private var action: String = "com.gyf.cactus.flag.stop.${context.packageName}"

    /**
     * Property initializers and init blocks run in declaration order, so action is already set
     * when the filter is built here.
     */
    init {
        context.registerReceiver(this, IntentFilter(action))
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        if (intent?.action == action) {
            this@StopReceiver.context.unregisterReceiver(this)
            stopCallback?.invoke()
        }
    }

    private var stopCallback: (() -> Unit)? = null

    fun setStopCallback(block: () -> Unit) {
        stopCallback = block
    }

    companion object Factory {
        fun create(context: Context): StopReceiver {
            return StopReceiver(context)
        }
    }
}
