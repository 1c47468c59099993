/*
 * Handler bound to the main looper by default, whose shared instance lets the static helpers run
 * work on the main thread. Once onDestroy sets stopHandler, it drops every message it dispatches.
 */
package com.ixtafen.remote_config.util

import android.os.Handler
import android.os.Looper
import android.os.Message

class AnalyticsMemoryHandler : Handler {

    companion object {
        @JvmStatic
        val mainHandler = AnalyticsMemoryHandler()

        @JvmStatic
        fun post(callback: () -> Unit) {
            // On the main thread the callback runs synchronously, before the caller continues; on
            // any other thread it is queued and runs later.
            if (Looper.getMainLooper() == Looper.myLooper()) {
                // 如果当前线程是主线程，直接执行
                callback()
            } else {
                // 如果当前线程是其他线程，使用 Handler 发送到主线程
                mainHandler.post { callback() }
            }
        }

        @JvmStatic
        fun postDelay(runnable: Runnable) {
            // Queues the runnable without any delay.
            mainHandler.post(runnable)
        }

        @JvmStatic
        fun postDelayed(runnable: Runnable, delayed: Long) {
            mainHandler.postDelayed(runnable, delayed)
        }
    }

    var stopHandler = false

    constructor(looper: Looper, callBack: Callback?): super(looper, callBack)

    constructor(): this(Looper.getMainLooper(), null)

    constructor(callback: Callback): this(Looper.getMainLooper(), callback)

    override fun dispatchMessage(msg: Message) {
        // Once stopped, queued messages and runnables are still taken off the queue but are
        // discarded instead of handled.
        if (!stopHandler) {
            super.dispatchMessage(msg)
        }
    }

    override fun handleMessage(msg: Message) {
        super.handleMessage(msg)
    }

    fun onDestroy() {
        stopHandler = true
    }
}
