/*
 * Formats colour ints for HTML, e.g. 0x80FF0000 becomes "#FF0000".
 */
package com.ixtafen.policy.util

object PolicyColorUtil {

    /**
     * An ARGB or RGB int as a CSS colour: "#RRGGBB" (the alpha byte is dropped).
     */
    fun transferColor(color: Int): String = String.format("#%06X", color and 0xFFFFFF)
}
