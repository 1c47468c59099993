/*
 * Callback interface that receives a trigger name together with its parameter map.
 */
package com.ixtafen.status.interf

interface OnTriggerListener {
    fun onTrigger(trigger: String, params: Map<String, Any>)
}
