/*
 * Sealed exception family for viewer failures; each subtype carries its text through the
 * overridden Exception message property.
 */
package com.elnorel.elnorel.feature.cameras

sealed class WebRTCViewerError : Exception() {
    data class AuthenticationError(override val message: String) : WebRTCViewerError()
    data class ConnectionError(override val message: String) : WebRTCViewerError()
    data class MediaError(override val message: String) : WebRTCViewerError()
    data class TimeoutError(override val message: String) : WebRTCViewerError()
}
