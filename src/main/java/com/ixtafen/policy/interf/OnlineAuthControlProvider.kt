/*
 * Lets the app switch RealNameAuthDialog's online ID check off at runtime.
 */
package com.ixtafen.policy.interf

interface OnlineAuthControlProvider {
    /**
     * Whether the ID is verified online; false checks the number locally only.
     */
    fun isOnlineAuthEnable(): Boolean
}
