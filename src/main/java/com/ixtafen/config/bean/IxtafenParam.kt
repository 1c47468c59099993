package com.ixtafen.config.bean

/**
 * One parameter of the Ixtafen config: its default and the conditional values tried in order.
 */
class IxtafenParam(val defaultValue: String, val values: List<IxtafenParamValue>)
