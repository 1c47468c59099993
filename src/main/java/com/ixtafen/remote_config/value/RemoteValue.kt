package com.ixtafen.remote_config.value

import com.ixtafen.remote_config.EwAnalyticsSDK.ValueSource

/**
 * Base type for a config value that can be read as several types. Every reader except asString may
 * throw IllegalArgumentException when the text does not convert.
 */
abstract class RemoteValue {
    /**
     * Return event values as Int.
     *
     * @throws IllegalArgumentException If the type conversion fails.
     */
    @Throws(IllegalArgumentException::class)
    abstract fun asInt(): Int

    /**
     * Return event values as boolean.
     *
     * @throws IllegalArgumentException If the type conversion fails.
     */
    @Throws(IllegalArgumentException::class)
    abstract fun asBoolean(): Boolean

    /**
     * Return event values as Long.
     *
     * @throws IllegalArgumentException If the type conversion fails.
     */
    @Throws(IllegalArgumentException::class)
    abstract fun asLong(): Long

    /**
     * Return event values as Double.
     *
     * @throws IllegalArgumentException If the type conversion fails.
     */
    @Throws(IllegalArgumentException::class)
    abstract fun asDouble(): Double

    /**
     * Return event values as Float.
     *
     * @throws IllegalArgumentException If the type conversion fails.
     */
    @Throws(IllegalArgumentException::class)
    abstract fun asFloat(): Float

    /**
     * Return event value in String.
     */
    abstract fun asString(): String

    /**
     * Reset the event value.
     *
     * @param value New event values.
     * @return If the current event value is allowed to be reset.
     */
    abstract fun resetValue(value: Int): Boolean

    /**
     * Reset the event value.
     *
     * @param value New event values.
     * @return If the current event value is allowed to be reset.
     */
    abstract fun resetValue(value: Long): Boolean

    /**
     * Reset the event value.
     *
     * @param value New event values.
     * @return If the current event value is allowed to be reset.
     */
    abstract fun resetValue(value: Float): Boolean

    /**
     * Reset the event value.
     *
     * @param value New event values.
     * @return If the current event value is allowed to be reset.
     */
    abstract fun resetValue(value: Double): Boolean

    /**
     * Reset the event value.
     *
     * @param value New event values.
     * @return If the current event value is allowed to be reset.
     */
    abstract fun resetValue(value: Boolean): Boolean

    /**
     * Reset the event value.
     *
     * @param value New event values.
     * @return If the current event value is allowed to be reset.
     */
    abstract fun resetValue(value: String): Boolean

    /**
     * Whether the current event value is allowed to be reset.
     */
    abstract fun resetAble(): Boolean

    /**
     * Where the event value came from.
     *
     * @return The source of the value, e.g. [ValueSource.STATIC] or [ValueSource.LOCAL].
     */
    abstract val source: ValueSource
    /**
     * Equality is by string form only. Values from different sources or classes are equal when
     * asString matches, yet "1" and "1.0" are not equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null) return false
        if (other !is RemoteValue) return false
        return asString() == other.asString()
    }

    override fun hashCode(): Int {
        return asString().hashCode()
    }

    /**
     * Lets a value be used directly in string templates and logs as its text.
     */
    override fun toString(): String {
        return asString()
    }

    /**
     * Fallbacks that RemoteValueImp returns when a STATIC value has no fixed text.
     */
    companion object {
        const val DEFAULT_VALUE_FOR_BOOLEAN = false
        const val DEFAULT_VALUE_FOR_DOUBLE = 0.0
        const val DEFAULT_VALUE_FOR_FLOAT = 0f
        const val DEFAULT_VALUE_FOR_INT = 0
        const val DEFAULT_VALUE_FOR_LONG: Long = 0
        const val DEFAULT_VALUE_FOR_STRING = ""
    }
}
