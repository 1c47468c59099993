package com.ixtafen.remote_config.exception

/**
 * Thrown when a platform is asked for whose library is not in the app.
 */
class EwAnalyticsException(message: String) : RuntimeException(message)
