/*
 * Callback interface for ad events. It defines integer codes for ad types and ad results, and
 * IntDef annotations that let lint check arguments against those codes.
 */
package com.ixtafen.status.interf

import androidx.annotation.IntDef

interface AdListener {
    /**
     * Lint limits annotated ints to the six type codes below, where Splash is 4 and Banner is 5.
     */
    @Target(AnnotationTarget.FUNCTION, AnnotationTarget.FIELD,  AnnotationTarget.LOCAL_VARIABLE, AnnotationTarget.VALUE_PARAMETER)
    @Retention(AnnotationRetention.RUNTIME)
    @IntDef(Reward, Video, Interstitial, Native, Banner, Splash)
    annotation class ADType

    /**
     * Result codes share numbers with type codes, for example Video and Close are both 1, so the
     * two annotations must not be mixed.
     */
    @Target(AnnotationTarget.FUNCTION, AnnotationTarget.FIELD,  AnnotationTarget.LOCAL_VARIABLE, AnnotationTarget.VALUE_PARAMETER)
    @Retention(AnnotationRetention.RUNTIME)
    @IntDef(Close, NotFound, Error, Show, Clicked)
    annotation class ADResult

    companion object {
        //ad Type start
        const val Reward = 0
        const val Video = 1
        const val Interstitial = 2
        const val Native = 3
        const val Banner = 5
        const val Splash = 4
        //ad Type end

        //ad Result start
        const val Close = 1
        const val NotFound = 2
        const val Error = 3
        const val Show = 5
        const val Clicked = 4
        //ad Result end
    }

    /**
     * All three arguments are nullable, so implementations must handle a missing type, result or
     * platform.
     */
    fun onAdAction(@ADType adType: Int?, @ADResult adResult: Int?, adPlatform: String?)
}
