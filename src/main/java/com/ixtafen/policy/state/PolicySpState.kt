/*
 * Wraps one persisted Long as a bitmask that only gains bits: flags are ORed in and never cleared
 * here.
 */
package com.ixtafen.policy.state

import android.content.Context

/**
 * Bit flags kept in preferences under [name].
 */
class PolicySpState(context: Context, name: String) {

    private val flags = PolicySpValue(context, name, 0L)

    val value: Long
        get() = flags.value

    fun addState(flag: Long) {
        flags.value = flags.value or flag
    }

    /**
     * A multi-bit flag needs all its bits set, e.g. value 4 with flag 6 gives false.
     */
    fun hasState(flag: Long): Boolean = flags.value and flag == flag

    /**
     * Runs [block] only while [flag] is absent; the flag is set when it returns true.
     */
    fun noState(flag: Long, block: () -> Boolean) {
        if (!hasState(flag) && block()) {
            addState(flag)
        }
    }
}
