package com.ixtafen.config.bean

/**
 * A conditional value: used when every filter holds; [abTest] is the (exp, variant) pair reported
 * on a hit.
 */
class IxtafenParamValue(val value: String, val filters: Array<String>, val abTest: Pair<String, String>?)
