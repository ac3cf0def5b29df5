/*
 * Carries events from the page's script back to the viewer: the script calls these methods, and
 * each one logs, then writes the viewer state or the retry counter it shares with WebRtcWrapper,
 * or forwards to a constructor callback. Quality reports are only logged.
 */
package com.elnorel.elnorel.feature.cameras

import android.webkit.JavascriptInterface
import androidx.compose.runtime.MutableState
import logging3.AppLogger

internal class WebRtcJsInterface(
    private val onError: (Throwable) -> Unit,
    private val state: MutableState<WebRTCViewerState>,
    private val onFullscreenToggle: (Boolean) -> Unit,
    private val retryCount: MutableState<Int>
) {
    @JavascriptInterface
    fun onFullscreenChanged(isFullscreen: Boolean) {
        AppLogger.getInstance().info(TAG, "Fullscreen changed: $isFullscreen")
        onFullscreenToggle(isFullscreen)
    }

    @JavascriptInterface
    fun onWebRtcConnected() {
        AppLogger.getInstance().info(TAG, "WebRTC connected")
        state.value = WebRTCViewerState.Connected
        // Reset retry count on successful connection
        retryCount.value = 0
    }

    @JavascriptInterface
    fun onRtcError(error: String) {
        AppLogger.getInstance().error(TAG, "WebRTC JS error: $error")
        state.value = WebRTCViewerState.Error(
            WebRTCViewerError.MediaError(error)
        )
        onError(
            WebRTCViewerError.MediaError(error)
        )
    }

    @JavascriptInterface
    fun onConnectionQualityChanged(quality: String) {
        AppLogger.getInstance().debug(TAG, "Connection quality changed: $quality")
    }
}
