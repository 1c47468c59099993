/*
 * Two-string predicate: true when the first string starts with the second one.
 */
package com.ixtafen.config.util

object StartsWithString: (String, String) -> Boolean {
    fun compare(text: String, value: String): Boolean { return text.startsWith(value) }
    override fun invoke(p1: String, p2: String) = compare(p1, p2)
}
