/*
 * Catches the ActivityNotFoundException that URLSpan's click throws, logging its stack trace
 * instead of crashing, e.g. for an unhandled scheme.
 */
package com.ixtafen.policy.util

import android.content.ActivityNotFoundException
import android.text.style.URLSpan
import android.view.View

/**
 * A URLSpan whose click does nothing when no activity can open the link.
 */
class SafeURLSpan(url: String?) : URLSpan(url) {
    override fun onClick(widget: View) {
        try {
            super.onClick(widget)
        } catch (e: ActivityNotFoundException) {
            e.printStackTrace()
        }
    }
}
