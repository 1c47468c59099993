/*
 * Two-string predicate: true when the first string ends with the second one.
 */
package com.ixtafen.config.util

object EndsWithString: (String, String) -> Boolean {
    fun compare(text: String, value: String): Boolean { return text.endsWith(value) }
    override fun invoke(p1: String, p2: String) = compare(p1, p2)
}
