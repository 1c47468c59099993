/*
 * Wraps a key lookup, adding every requested key to the shared set before delegating.
 */
package com.ixtafen.config.util

import java.util.HashSet

internal class KeyTrackingFunction(val keys: HashSet<String>, private val map: (key: String) -> Any?) : (String) -> Any? {
    override fun invoke(key: String): Any? {
        keys.add(key)
        return map(key)
    }
}
