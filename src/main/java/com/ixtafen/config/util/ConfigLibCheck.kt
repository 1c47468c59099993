/*
 * Decides which optional analytics libraries are present, each flag computed once when the object
 * is first used and then fixed for the process. getDefaultRemoteSource picks the preferred present
 * library and checkRemoteSource rejects a requested one that is missing, so both depend only on
 * these flags.
 */
package com.ixtafen.config.util

import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.ixtafen.config.EwConfigSDK
import com.ixtafen.event.EwEventSDK
import com.ixtafen.remote_config.exception.EwAnalyticsException
import com.umeng.cconfig.UMRemoteConfig
import com.yifants.sdk.SDKAgent

/**
 * Which libraries the app carries: referencing a class literal throws if its library is absent.
 */
internal object ConfigLibCheck {
    /**
     * Throwable, not Exception, is caught because a missing class surfaces as
     * NoClassDefFoundError, which is an Error.
     */
    val supportFirebase = try {
        FirebaseRemoteConfig::class.java
        true
    } catch (_: Throwable) {
        false
    }

    val supportUmeng = try {
        UMRemoteConfig::class.java
        true
    } catch (_: Throwable) {
        false
    }

    val supportYifan = try {
        SDKAgent::class.java
        true
    } catch (_: Throwable) {
        false
    }

    val supportEvent = try {
        EwEventSDK::class.java
        true
    } catch (_: Throwable) {
        false
    }

    /**
     * The first present library in the order Firebase, Umeng, Yifan; CUSTOM when none is.
     */
    fun getDefaultRemoteSource(): EwConfigSDK.RemoteSource {
        return when {
            supportFirebase -> EwConfigSDK.RemoteSource.FIREBASE
            supportUmeng -> EwConfigSDK.RemoteSource.UMENG
            supportYifan -> EwConfigSDK.RemoteSource.YIFAN
            else -> EwConfigSDK.RemoteSource.CUSTOM
        }
    }

    /**
     * CUSTOM and any other non-library source always pass; FIREBASE, UMENG or YIFAN without its
     * library throws EwAnalyticsException naming that source.
     */
    fun checkRemoteSource(source: EwConfigSDK.RemoteSource) {
        val support = when (source) {
            EwConfigSDK.RemoteSource.FIREBASE -> supportFirebase
            EwConfigSDK.RemoteSource.UMENG -> supportUmeng
            EwConfigSDK.RemoteSource.YIFAN -> supportYifan
            else -> true
        }
        if (!support) throw EwAnalyticsException("The library of $source is not in the app")
    }
}
