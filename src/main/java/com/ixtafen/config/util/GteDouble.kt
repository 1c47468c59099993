/*
 * Double predicate whose invoke(a, b) swaps arguments into compare, returning a >= b.
 */
package com.ixtafen.config.util

object GteDouble: (Double, Double) -> Boolean {
    fun compare(percent: Double, value: Double): Boolean { return value >= percent }
    override fun invoke(p1: Double, p2: Double) = compare(p2, p1)
}
