/*
 * Builds WebRtcPageClient with a plain WebView, a Compose state starting at Connecting and an
 * onReady flag, then calls onPageFinished directly. It checks that onReady fired while the state
 * stayed Connecting, since a finished page load alone does not mean the stream has started.
 */
package com.elnorel.elnorel.feature.cameras

import android.app.Application
import android.webkit.WebView
import androidx.compose.runtime.mutableStateOf
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** The camera viewer's page events. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class WebRtcPageClientTest {

    @Test
    fun aLoadedPageWhoseStreamHasNotStartedIsStillConnecting() {
        val webView = WebView(RuntimeEnvironment.getApplication())
        val state = mutableStateOf<WebRTCViewerState>(WebRTCViewerState.Connecting)
        var ready = false
        val client = WebRtcPageClient(onReady = { ready = true }, webView = webView, state = state, onError = {})

        // Called directly: the web view loads nothing, and the URL is only passed as an argument.
        client.onPageFinished(webView, "https://camera.example/stream")

        assertEquals(true, ready)
        assertEquals(WebRTCViewerState.Connecting, state.value)
    }
}
