/*
 * Supplies the online configuration as one JSON object.
 */
package com.ixtafen.remote_config.interf

import org.json.JSONObject

interface OnlineJsonProvider {
    val onlineJson: JSONObject
}
