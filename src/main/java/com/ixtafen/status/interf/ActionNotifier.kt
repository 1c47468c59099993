/*
 * Keeps a set of listeners of any type and runs a given block on each one. A duplicate listener is
 * stored only once, and call order follows the HashSet rather than insertion order.
 */
package com.ixtafen.status.interf

import java.util.HashSet

class ActionNotifier<CALL> {

    private val listeners = HashSet<CALL>()

    private fun hasListeners()  = listeners.isNotEmpty()

    fun addListener(listener: CALL) {
        listeners.add(listener)
    }

    /**
     * Each entry in the copy is checked against the live set, so a listener removed by an earlier
     * callback is skipped, and one added during this round is not called.
     */
    fun notifyListeners(call: CALL.()->Unit) {
        if (!hasListeners()) return

        // iterate over a copy so listeners may be removed during the callback
        val listenersCopy = HashSet<CALL>()
        listenersCopy.addAll(listeners)
        for(l in listenersCopy) {
            if(listeners.contains(l)) {
                call(l)
            }
        }
    }

    fun removeListener(listener: CALL) {
        listeners.remove(listener)
    }
}
