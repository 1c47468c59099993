/*
 * Deprecated callbacks for tracked events and added string properties, replaced by
 * OnEventActionListener.
 */
package com.ixtafen.remote_config.interf

@Deprecated("建议使用OnEventActionListener", ReplaceWith("OnEventActionListener", "com.ixtafen.event.interf.OnEventActionListener"))
interface OnAnalyticsListener {
    fun onTrackEvent(event: String, params: HashMap<String, Any>?)
    fun onAddProperty(propertyName: String, propertyValue: String)
}
