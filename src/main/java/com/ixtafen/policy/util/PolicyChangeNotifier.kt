/*
 * Backed by CopyOnWriteArrayList: duplicates are ignored, and each notification iterates a
 * snapshot, so a listener may add or remove listeners mid-notification.
 */
package com.ixtafen.policy.util

import java.util.concurrent.CopyOnWriteArrayList

/**
 * Listener list; notifyListeners calls the block with each listener as receiver.
 */
class PolicyChangeNotifier<T> {
    private val listeners = CopyOnWriteArrayList<T>()

    fun addListener(listener: T) {
        listeners.addIfAbsent(listener)
    }

    fun removeListener(listener: T) {
        listeners.remove(listener)
    }

    fun notifyListeners(call: T.() -> Unit) {
        listeners.forEach { it.call() }
    }
}
