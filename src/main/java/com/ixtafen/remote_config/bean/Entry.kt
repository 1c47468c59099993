/*
 * Immutable key-value pair with data-class equality and copy.
 */
package com.ixtafen.remote_config.bean

data class Entry<K, V>(val key: K, val value: V)
