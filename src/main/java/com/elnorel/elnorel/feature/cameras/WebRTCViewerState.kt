package com.elnorel.elnorel.feature.cameras

/**
 * Where the WebRTC viewer of [WebRtcWrapper] stands: idle until it loads, connecting, connected,
 * failed with a [WebRTCViewerError], or disposed with its view.
 */
sealed interface WebRTCViewerState {
    data object Idle : WebRTCViewerState
    data object Connecting : WebRTCViewerState
    data object Connected : WebRTCViewerState
    data class Error(val error: WebRTCViewerError) : WebRTCViewerState
    data object Disposed : WebRTCViewerState
}
