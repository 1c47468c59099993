/*
 * Keeps listeners in a HashSet, so a duplicate is stored once and notification order is
 * unspecified.
 */
package com.ixtafen.remote_config.notifier

open class AnalyticsChangeNotifier<CALL> : AnalyticsListenable<CALL> {
    val listeners = HashSet<CALL>()

    override fun addListener(listener: CALL) {
        listeners.add(listener)
    }

    fun hasListeners(): Boolean {
        return !listeners.isEmpty()
    }

    fun notifyListeners(call: CALL.() -> Unit) {
        if (listeners.isEmpty()) {
            return
        }

        // Iterating a copy lets callbacks add or remove listeners mid-loop; removed ones are
        // skipped, and new ones wait for the next call.
        val calls = HashSet<CALL>()
        calls.addAll(listeners)
        calls.forEach {
            if (listeners.contains(it)) {
                call.invoke(it)
            }
        }
    }

    override fun removeListener(listener: CALL) {
        listeners.remove(listener)
    }
}
