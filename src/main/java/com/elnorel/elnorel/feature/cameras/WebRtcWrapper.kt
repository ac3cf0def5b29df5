/*
 * Shows a stream page in a WebView inside Compose and tracks the connection in a shared state that
 * moves from Idle through Connecting to Connected, Error or Disposed. The composable remembers one
 * WebView. A one-time effect attaches WebRtcPageClient and registers WebRtcJsInterface, and a
 * second effect keyed on the URL and cookie stores the cookie, loads the page and waits up to
 * config.connectionTimeout for Connected. A lifecycle observer pauses and resumes the WebView, and
 * disposal destroys it. The UI stacks the WebView, a loading or error overlay chosen from the
 * state, and a fullscreen button.
 */
package com.elnorel.elnorel.feature.cameras

import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.WebSettings
import android.webkit.WebView
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Button
import androidx.compose.material.MaterialTheme
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Fullscreen
import androidx.compose.material.icons.filled.FullscreenExit
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color as ComposeColor
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import app.compose.cameras.WebRTCViewerConfig
import app.theme.ButterflyThemeAccessor
import com.elnorel.elnorel.R
import com.fullstory.FS
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import logging3.AppLogger

/**
 * Internal so WebRtcJsInterface and WebRtcPageClient in this package log under the same tag.
 */
internal const val TAG = "WebRtcWrapper"

/**
 * Composable wrapper for displaying WebRTC video streams in a WebView.
 *
 * This component provides a configurable WebView-based video player with:
 * - WebRTC stream support
 * - Authentication cookie handling
 * - Fullscreen toggle
 * - Error handling and retry functionality
 * - Performance monitoring
 *
 * @param streamUrl The URL of the WebRTC stream
 * @param authCookie Authentication cookie string
 * @param modifier Optional modifier for the composable
 * @param config Configuration for the WebRTC viewer
 * @param onPageLoaded Callback when page is loaded
 * @param onError Callback for error handling
 * @param onDisposed Optional cleanup callback
 * @param isFullscreen Whether the viewer is currently shown fullscreen
 * @param onToggleFullScreen Callback for fullscreen state changes
 */
@Composable
fun WebRtcWrapper(
    streamUrl: String,
    authCookie: String,
    modifier: Modifier = Modifier,
    config: WebRTCViewerConfig = WebRTCViewerConfig(),
    onPageLoaded: () -> Unit = { },
    onError: (Throwable) -> Unit = { },
    onDisposed: () -> Unit = { },
    isFullscreen: Boolean,
    onToggleFullScreen: (Boolean) -> Unit
) {
    val context = LocalContext.current
    val lifecycleOwner = LocalLifecycleOwner.current
    // Bound to this composition; the retry handler uses it to run a fresh wait outside any effect.
    val retryScope = rememberCoroutineScope()

    // Written by the effects, the page client, the JS interface and the retry handler, and read to
    // choose the overlay. remember keeps it across recompositions, but it starts again at Idle if
    // the composable leaves and comes back.
    val state: MutableState<WebRTCViewerState> = remember {
        mutableStateOf(WebRTCViewerState.Idle)
    }

    // Counts retry taps since the last Connected report. Retries stop once it reaches
    // config.retryAttempts.
    val retryCount = remember { mutableStateOf(0) }
    AppLogger.getInstance().info(
        TAG,
        "Composed WebRtcWrapper with streamUrl: $streamUrl"
    )

    // One instance per composition, shared by every effect and by the AndroidView factory below,
    // which returns this same object.
    val webView = remember {
        AppLogger.getInstance().info(
            TAG,
            "Creating and configuring WebView"
        )
        createWebView(context, config)
    }

    // Keyed on Unit, this runs once, so the client and interface keep the onPageLoaded, onError
    // and onToggleFullScreen given at the first composition.
    LaunchedEffect(Unit) {
        AppLogger.getInstance().info(
            TAG,
            "Initializing WebViewClient and JS interfaces"
        )
        FS.setWebViewClient(
            webView,
            WebRtcPageClient(
                onReady = onPageLoaded,
                webView = webView,
                state = state,
                onError = onError,
            )
        )

        // AndroidRtcInterface is the global name that the scripts in WebRtcPageClient and the
        // timeout check below call, so both sides must use the same name.
        webView.addJavascriptInterface(
            WebRtcJsInterface(
                onError = onError,
                state = state,
                onFullscreenToggle = onToggleFullScreen,
                retryCount = retryCount
            ), "AndroidRtcInterface"
        )
    }

    // Waits while the stream connects. When the time runs out, the viewer shows and reports a
    // TimeoutError, which is returned; otherwise null.
    suspend fun awaitConnection(): WebRTCViewerError.TimeoutError? {
        // Polls every 100 ms, so a 10000 ms timeout means about 100 checks. Connected (from the
        // page's script once the stream plays) or Error stops the loop early. withTimeoutOrNull
        // returns null only when the time ran out; a loop that finishes yields Unit.
        withTimeoutOrNull(config.connectionTimeout) {
            while (state.value == WebRTCViewerState.Connecting) {
                kotlinx.coroutines.delay(100)
            }
        } ?: run {
            val error = WebRTCViewerError.TimeoutError(
                "Connection timeout after ${config.connectionTimeout}ms"
            )
            state.value = WebRTCViewerState.Error(error)
            onError(error)
            return error
        }
        return null
    }

    // Load WebRTC stream when parameters are provided
    LaunchedEffect(streamUrl, authCookie) {
        try {
            // Set before loading because awaitConnection loops only while the state is Connecting.
            // A new streamUrl or authCookie cancels this coroutine, including its wait, and starts
            // over here.
            state.value = WebRTCViewerState.Connecting
            AppLogger.getInstance().info(
                TAG,
                "Loading WebRTC stream URL: $streamUrl"
            )

            // authCookie is stored as given against streamUrl and flushed before loadUrl, so the
            // first page request can carry it. Third-party cookies are allowed only for this
            // WebView.
            CookieManager.getInstance().apply {
                setAcceptCookie(true)
                setAcceptThirdPartyCookies(webView, true)
                setCookie(streamUrl, authCookie)
                flush()
            }


            FS.trackWebView(webView)
            // Start loading the stream
            webView.loadUrl(streamUrl)

            // Set up a timeout for the connection
            awaitConnection()?.run {
                // The script reports an error only if neither canplay nor playing set
                // window.webrtcConnected. When it fires, onRtcError replaces this TimeoutError
                // with a MediaError and calls onError a second time.
                // Notify WebView of timeout
                webView.evaluateJavascript(
                    """
    try {
        if (typeof window.webrtcConnected === 'undefined') {
            AndroidRtcInterface.onRtcError('WebRTC connection timeout');
        }
    } catch (e) {
        AndroidRtcInterface.onRtcError('Evaluation failed: ' + e.message);
    }
""", null
                )
            }
        } catch (e: Exception) {
            // Cancellation comes from a new URL or cookie or from leaving composition. It is
            // rethrown so the coroutine ends instead of showing a ConnectionError.
            if (e is kotlinx.coroutines.CancellationException) throw e
            AppLogger.getInstance().error(
                TAG,
                "Error loading WebRTC stream: ${e.message}"
            )
            // An exception with no message shows "Unknown error". onError receives the original
            // exception, not the ConnectionError.
            state.value = WebRTCViewerState.Error(
                WebRTCViewerError.ConnectionError(e.message ?: "Unknown error")
            )
            onError(e)
        }
    }

    // Lifecycle-aware WebView management
    DisposableEffect(lifecycleOwner) {
        AppLogger.getInstance().info(
            TAG,
            "Observing lifecycle for WebRTC WebView"
        )
        // ON_RESUME resumes the WebView and plays the first video again; optional chaining makes
        // this do nothing when there is no video, and a rejected play() only goes to the console.
        // ON_PAUSE pauses the WebView, and all other events are ignored.
        val observer = LifecycleEventObserver { _, event ->
            when (event) {
                Lifecycle.Event.ON_RESUME -> {
                    AppLogger.getInstance().info(
                        TAG,
                        "WebView resumed"
                    )
                    webView.onResume()
                    webView.evaluateJavascript(
                        "document.querySelector('video')?.play()?.catch(console.error);",
                        null
                    )
                }

                Lifecycle.Event.ON_PAUSE -> {
                    AppLogger.getInstance().info(
                        TAG,
                        "WebView paused"
                    )
                    webView.onPause()
                }

                else -> Unit
            }
        }

        lifecycleOwner.lifecycle.addObserver(observer)

        object : DisposableEffectResult {
            // Runs when the composable leaves or lifecycleOwner changes. The WebView is detached
            // from its parent before destroy() and must not be used after it. State becomes
            // Disposed, and onDisposed runs last.
            override fun dispose() {
                AppLogger.getInstance().info(
                    TAG,
                    "Disposing WebView and removing lifecycle observer"
                )
                lifecycleOwner.lifecycle.removeObserver(observer)
                webView.stopLoading()
                webView.clearHistory()
                webView.clearCache(true)
                (webView.parent as? ViewGroup)?.removeView(webView)
                webView.destroy()
                state.value = WebRTCViewerState.Disposed
                onDisposed()
            }
        }
    }

    // UI composition
    Box(
        modifier = modifier
            .fillMaxSize()
            .background(ComposeColor(Color.parseColor(config.backgroundColor))),
        contentAlignment = Alignment.TopStart
    ) {


        // The factory returns the remembered WebView, so the view on screen is the one the effects
        // load and control. update sets MATCH_PARENT layout params.
        AndroidView(
            factory = {
                webView
            },
            update = {
                AppLogger.getInstance().info(
                    TAG,
                    "AndroidView updated"
                )
                it.layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
            },
        )

        // Connecting dims the page under a spinner and Error covers it with the error overlay. Any
        // other state shows the page with no overlay.
        when (state.value) {
            is WebRTCViewerState.Connecting -> {
                LoadingOverlay()
            }

            is WebRTCViewerState.Error -> {
                ErrorOverlay(
                    error = (state.value as WebRTCViewerState.Error).error,
                    onRetry = {
                        if (retryCount.value < config.retryAttempts) {
                            // With retryAttempts = 3, taps one to three each reload the page and
                            // start a new wait in retryScope; later taps do nothing until a
                            // Connected report zeroes retryCount. The wait's result is not used
                            // here.
                            retryCount.value = retryCount.value + 1
                            // Must come before reload and the new wait, or the loop would see the
                            // old Error and return at once.
                            state.value = WebRTCViewerState.Connecting
                            webView.reload()
                            retryScope.launch { awaitConnection() }
                        }
                    }
                )
            }

            else -> {}
        }


        Box(
            modifier = Modifier
                .fillMaxSize(),
            contentAlignment = Alignment.TopStart
        ) {
            // The caller owns fullscreen: the button only requests the opposite of isFullscreen,
            // and the icon flips once the caller passes the new value back.
            FullscreenButton(
                isFullscreen = isFullscreen,
                onClick = {
                    onToggleFullScreen(!isFullscreen)
                }
            )
        }

    }
}

/**
 * JavaScript and DOM storage are on, and media can play without a user gesture. Popups and extra
 * windows are off and mixed content is refused. Cached resources are used before the network even
 * when stale. Remote debugging, when enabled, applies to every WebView in the process.
 */
private fun createWebView(context: Context, config: WebRTCViewerConfig): WebView {
    return WebView(context).apply {
        // config.backgroundColor must be a string Color.parseColor accepts, such as "#000000"; any
        // other value throws IllegalArgumentException here and in the Box background.
        setBackgroundColor(Color.parseColor(config.backgroundColor))
        settings.apply {
            javaScriptEnabled = true
            domStorageEnabled = true
            databaseEnabled = true
            mediaPlaybackRequiresUserGesture = false
            javaScriptCanOpenWindowsAutomatically = false
            loadWithOverviewMode = true
            useWideViewPort = true
            setSupportMultipleWindows(false)
            mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
            cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK
        }
        if (config.enableDebugLogging) {
            WebView.setWebContentsDebuggingEnabled(true)
        }
        setLayerType(View.LAYER_TYPE_HARDWARE, null)
    }
}

@Composable
private fun FullscreenButton(
    isFullscreen: Boolean, onClick: () -> Unit
) {
    // Draws the icon on a black circle at alpha 0.4; the icon and content description follow
    // isFullscreen.
    IconButton(
        onClick = onClick,
        modifier = Modifier
            .padding(8.dp)
            .background(
                color = ComposeColor.Black.copy(alpha = 0.4f), shape = CircleShape
            )
    ) {
        Icon(
            imageVector = if (isFullscreen) {
                Icons.Filled.FullscreenExit
            } else {
                Icons.Filled.Fullscreen
            }, contentDescription = if (isFullscreen) "Exit Fullscreen" else "Enter Fullscreen", tint = ComposeColor.White
        )
    }
}

@Composable
private fun LoadingOverlay() {
    // Covers the viewer with black at alpha 0.6 and a centred white spinner, so the page beneath
    // is dimmed, not hidden.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(ComposeColor.Black.copy(alpha = 0.6f)), contentAlignment = Alignment.Center
    ) {
        CircularProgressIndicator(
            color = ComposeColor.White
        )
    }
}

@Composable
private fun ErrorOverlay(
    error: Throwable, onRetry: () -> Unit
) {
    // Shows a fixed title, then error.message or a fallback text when that is null, then a Retry
    // button. Retry calls onRetry, which does nothing once retries are used up.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(ButterflyThemeAccessor.colors.background.primary), contentAlignment = Alignment.Center
    ) {
        Column(
            modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(
                text = stringResource(R.string.connection_error),
                color = ButterflyThemeAccessor.colors.text.primary,
                style = ButterflyThemeAccessor.typography.title,
                modifier = Modifier.padding(bottom = 8.dp)
            )

            Text(
                text = error.message ?: "An unknown error occurred",
                color = ButterflyThemeAccessor.colors.text.primary,
                style = ButterflyThemeAccessor.typography.body,
                textAlign = TextAlign.Center,
                modifier = Modifier.padding(bottom = 16.dp)
            )

            Button(
                content = { Text(text = "Retry") },
                onClick = onRetry,
                colors = ButtonDefaults.buttonColors(MaterialTheme.colors.primary)
            )
        }
    }
}
