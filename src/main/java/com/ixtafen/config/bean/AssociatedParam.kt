package com.ixtafen.config.bean

import org.json.JSONObject

/**
 * A condition kept with the status flags of the keys it reads; [array] is rebuilt on each
 * re-evaluation.
 */
class AssociatedParam(var array: LongArray, val json: JSONObject)
