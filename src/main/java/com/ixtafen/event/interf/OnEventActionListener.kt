/*
 * Event parameters may be null; property values always arrive as strings.
 */
package com.ixtafen.event.interf

/**
 * Hears every event and user property EwEventSDK sends.
 */
interface OnEventActionListener {
    fun onTrackEvent(event: String, params: HashMap<String, Any>?)
    fun onAddProperty(propertyName: String, propertyValue: String)
}
