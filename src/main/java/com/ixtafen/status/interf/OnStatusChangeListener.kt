/*
 * Callback interface that receives a changed key's new value, its previous value and the pool.
 */
package com.ixtafen.status.interf

import com.ixtafen.status.imp.StatusPool

interface OnStatusChangeListener {

    fun onStatusChange(key: String, newValue: Any, oldValue: Any?, statusPool: StatusPool?)
}
