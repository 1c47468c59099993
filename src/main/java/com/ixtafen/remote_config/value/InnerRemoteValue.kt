/*
 * Gives each remote value an optional override: every public accessor and the source property
 * first ask proxyValue, and fall back to the subclass's Imp method only when no override is set.
 * resetValue installs the override as a fresh RemoteValueImp built from the string form of the new
 * value, but only when resetAble is true. clearProxyValue removes the override, so the subclass's
 * own value shows again.
 */
package com.ixtafen.remote_config.value

import com.ixtafen.remote_config.EwAnalyticsSDK.ValueSource

abstract class InnerRemoteValue : RemoteValue() {
    /**
     * Override set by resetValue. Each reset replaces it rather than stacking on it, and while it
     * is set it also decides the reported source.
     */
    private var proxyValue: InnerRemoteValue? = null
    /**
     * False by default, so resetValue does nothing and returns false until a caller turns this on.
     */
    var resetAble = false
    /**
     * Source reported by values installed through resetValue.
     */
    var resetValueSource: ValueSource = ValueSource.LOCAL

    @Throws(IllegalArgumentException::class)
    final override fun asBoolean(): Boolean {
        // The Imp fallback runs only when proxyValue is null, because a set proxy always yields a
        // non-null result.
        return proxyValue?.asBoolean() ?: asBooleanImp()
    }
    @Throws(IllegalArgumentException::class)
    final override fun asDouble(): Double {
        return proxyValue?.asDouble() ?: asDoubleImp()
    }
    @Throws(IllegalArgumentException::class)
    final override fun asFloat(): Float {
        return proxyValue?.asFloat() ?: asFloatImp()
    }
    @Throws(IllegalArgumentException::class)
    final override fun asInt(): Int {
        return proxyValue?.asInt() ?: asIntImp()
    }
    @Throws(IllegalArgumentException::class)
    final override fun asLong(): Long {
        return proxyValue?.asLong() ?: asLongImp()
    }
    @Throws(IllegalArgumentException::class)
    final override fun asString(): String {
        return proxyValue?.asString() ?: asStringImp()
    }

    @Throws(IllegalArgumentException::class)
    protected abstract fun asBooleanImp(): Boolean
    @Throws(IllegalArgumentException::class)
    protected abstract fun asDoubleImp(): Double
    @Throws(IllegalArgumentException::class)
    protected abstract fun asFloatImp(): Float
    @Throws(IllegalArgumentException::class)
    protected abstract fun asIntImp(): Int
    @Throws(IllegalArgumentException::class)
    protected abstract fun asLongImp(): Long
    protected abstract fun asStringImp(): String

    /**
     * Returns the removed override, or null if none was set.
     */
    fun clearProxyValue(): InnerRemoteValue? {
        val cache = proxyValue
        proxyValue = null
        return cache
    }

    /**
     * Where the event value came from.
     *
     * @return The source of the value, e.g. [ValueSource.STATIC] or [ValueSource.LOCAL].
     */
    final override val source: ValueSource
        get() = proxyValue?.source ?: getSourceImp()

    protected abstract fun getSourceImp(): ValueSource

    /**
     * Whether the current event value is allowed to be reset.
     */
    override fun resetAble(): Boolean {
        return resetAble
    }

    override fun resetValue(value: String): Boolean {
        val resetAble = resetAble()
        if (resetAble) {
            // The new value is kept as text and is parsed only when read, so a string that does
            // not fit a type fails only when it is read as that type.
            proxyValue = RemoteValueImp(resetValueSource, value)
        }
        return resetAble
    }

    override fun resetValue(value: Int): Boolean {
        // For example, resetValue(7) stores "7" and resetValue(true) stores "true"; every overload
        // goes through this string path.
        return resetValue(value.toString())
    }

    override fun resetValue(value: Long): Boolean {
        return resetValue(value.toString())
    }

    override fun resetValue(value: Float): Boolean {
        return resetValue(value.toString())
    }

    override fun resetValue(value: Double): Boolean {
        return resetValue(value.toString())
    }

    override fun resetValue(value: Boolean): Boolean {
        return resetValue(value.toString())
    }
}
