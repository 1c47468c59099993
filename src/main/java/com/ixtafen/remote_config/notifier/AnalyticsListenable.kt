/*
 * Registration contract for listeners of type CALL, added and removed one at a time.
 */
package com.ixtafen.remote_config.notifier

interface AnalyticsListenable<CALL> {
    fun addListener(listener: CALL)
    fun removeListener(listener: CALL)
}
