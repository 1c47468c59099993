/*
 * Two-string predicate: true when the first string contains the second one.
 */
package com.ixtafen.config.util

object ContainsString: (String, String) -> Boolean {
    fun compare(text: String, value: String): Boolean { return text.contains(value) }
    override fun invoke(p1: String, p2: String) = compare(p1, p2)
}
