/*
 * Holds one remote value as text and converts it to the requested type on demand. The text is
 * either a fixed string or, when there is none, the key of the first entry in an ordered list
 * whose condition matches; with neither, it is an empty string. Numeric and boolean reads trim
 * whitespace and wrap parse failures in IllegalArgumentException. A STATIC source with no fixed
 * string yields the per-type defaults from RemoteValue instead of parsing.
 */
package com.ixtafen.remote_config.value

import com.ixtafen.remote_config.EwAnalyticsSDK.ValueSource
import com.ixtafen.remote_config.bean.Condition
import com.ixtafen.remote_config.bean.Entry

class RemoteValueImp : InnerRemoteValue {
    private val _source: ValueSource
    private val values: ArrayList<Entry<String, Condition>>?
    private val valueStr: String?

    constructor(
        source: ValueSource,
        valueStr: String?,
        values: ArrayList<Entry<String, Condition>>?,
        defaultValue: String?
    ) {
        this._source = source
        this.values = values
        // A null or empty string falls back to defaultValue when one is given, so "" with default
        // "5" reads as 5. With a null default an empty string stays empty, and because the value
        // getter prefers any non-null valueStr, the entry list is then never consulted.
        this.valueStr = if (valueStr.isNullOrEmpty() && defaultValue != null) defaultValue else valueStr
    }

    constructor(source: ValueSource, valueStr: String?, defaultValue: String?) {
        this._source = source
        this.values = null
        this.valueStr = if (valueStr.isNullOrEmpty() && defaultValue != null) defaultValue else valueStr
    }

    /**
     * With valueStr null, a STATIC source here makes every read return the type default, because
     * the STATIC checks look only at valueStr and not at the entries.
     */
    constructor(source: ValueSource, values: ArrayList<Entry<String, Condition>>) {
        this._source = source
        this.valueStr = null
        this.values = values
    }

    /**
     * Used by resetValue for overrides; no default is applied.
     */
    constructor(source: ValueSource, valueStr: String?) {
        this._source = source
        this.valueStr = valueStr
        this.values = null
    }

    /**
     * Goes through asString, which here reaches asStringImp because the Imp methods run only while
     * no override is set.
     */
    private fun asTrimmedString(): String {
        return asString().trim()
    }

    // A fixed value wins; otherwise the first entry whose condition matches.
    private val value: String
        get() {
            if (valueStr != null) return valueStr
            if (values != null) {
                for (entry in values) {
                    // Entries are checked in list order, so an earlier entry takes priority when
                    // several conditions match.
                    if (entry.value.isMatch()) return entry.key
                }
            }
            return DEFAULT_VALUE_FOR_STRING
        }

    @Throws(IllegalArgumentException::class)
    override fun asBooleanImp(): Boolean {
        if (_source == ValueSource.STATIC
            && (valueStr == null || valueStr.isEmpty())
        ) return DEFAULT_VALUE_FOR_BOOLEAN
        val trimmedValue = asTrimmedString()
        try {
            // Kotlin's toBoolean gives true only for "true" in any letter case, so any other text,
            // such as "1" or "yes", reads as false.
            return trimmedValue.toBoolean()
        } catch (e: NumberFormatException) {
            val errorMessage = String.format(
                ILLEGAL_ARGUMENT_STRING_FORMAT,
                trimmedValue,
                "boolean"
            )
            throw IllegalArgumentException(errorMessage, e)
        }
    }

    @Throws(IllegalArgumentException::class)
    override fun asDoubleImp(): Double {
        if (_source == ValueSource.STATIC
            && (valueStr == null || valueStr.isEmpty())
        ) {
            return DEFAULT_VALUE_FOR_DOUBLE
        }
        // For example, " 3.5 " trims to "3.5" and parses as 3.5, while "abc" raises an
        // IllegalArgumentException whose message carries the trimmed text and the target type
        // name.
        val trimmedValue = asTrimmedString()
        try {
            return trimmedValue.toDouble()
        } catch (e: NumberFormatException) {
            val errorMessage = String.format(
                ILLEGAL_ARGUMENT_STRING_FORMAT,
                trimmedValue,
                "double"
            )
            throw IllegalArgumentException(errorMessage, e)
        }
    }

    @Throws(IllegalArgumentException::class)
    override fun asFloatImp(): Float {
        if (_source == ValueSource.STATIC
            && (valueStr == null || valueStr.isEmpty())
        ) return DEFAULT_VALUE_FOR_FLOAT
        val trimmedValue = asTrimmedString()
        try {
            return trimmedValue.toFloat()
        } catch (e: NumberFormatException) {
            val errorMessage = String.format(
                ILLEGAL_ARGUMENT_STRING_FORMAT,
                trimmedValue,
                "float"
            )
            throw IllegalArgumentException(errorMessage, e)
        }
    }

    @Throws(IllegalArgumentException::class)
    override fun asIntImp(): Int {
        if (_source == ValueSource.STATIC
            && (valueStr == null || valueStr.isEmpty())
        ) return DEFAULT_VALUE_FOR_INT
        val trimmedValue = asTrimmedString()
        try {
            // Text outside the Int range, such as "3000000000", fails here, while asLong accepts
            // it.
            return trimmedValue.toInt()
        } catch (e: NumberFormatException) {
            val errorMessage = String.format(
                ILLEGAL_ARGUMENT_STRING_FORMAT,
                trimmedValue,
                "int"
            )
            throw IllegalArgumentException(errorMessage, e)
        }
    }

    @Throws(IllegalArgumentException::class)
    override fun asLongImp(): Long {
        if (_source == ValueSource.STATIC
            && (valueStr == null || valueStr.isEmpty())
        ) {
            return DEFAULT_VALUE_FOR_LONG
        }
        val trimmedValue = asTrimmedString()
        try {
            return trimmedValue.toLong()
        } catch (e: NumberFormatException) {
            val errorMessage = String.format(
                ILLEGAL_ARGUMENT_STRING_FORMAT,
                trimmedValue,
                "long"
            )
            throw IllegalArgumentException(errorMessage, e)
        }
    }

    override fun asStringImp(): String {
        // Unlike the numeric reads, the string form is not trimmed.
        return if (_source == ValueSource.STATIC
            && (valueStr == null || valueStr.isEmpty())
        ) {
            DEFAULT_VALUE_FOR_STRING
        } else value
    }

    override fun getSourceImp(): ValueSource {
        return _source
    }

    override fun toString(): String {
        return asString()
    }

    companion object {
        private const val ILLEGAL_ARGUMENT_STRING_FORMAT = "[Value: %s] cannot be converted to a %s."
    }
}
