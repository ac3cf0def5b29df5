/*
 * Runs the stream page inside the WebView. After each page load it calls onReady and injects a
 * script that blacks out the page, hides native fullscreen buttons and sets up every video
 * element, whether it is already present or added later. The script reports back through the
 * object registered as AndroidRtcInterface: fullscreen changes, playable frames, and a quality
 * reading each second. A failed main-page load sets the shared state to Error with a
 * ConnectionError and calls onError.
 */
package com.elnorel.elnorel.feature.cameras

import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.compose.runtime.MutableState
import logging3.AppLogger

/**
 * state and onError are the same instances WebRtcWrapper hands to WebRtcJsInterface, so failures
 * from page loading and from the script end up in one state and one callback.
 */
class WebRtcPageClient(
    private val onReady: () -> Unit,
    private val webView: WebView,
    private val state: MutableState<WebRTCViewerState>,
    private val onError: (Throwable) -> Unit,
) : WebViewClient() {
    /**
     * The injected script paints the body black and makes video fill the page with object-fit
     * contain. hideNativeButtons runs at once and then every 1000 ms, so a matching button added
     * later is hidden within about a second, and each run appends another style element to the
     * head.
     */
    override fun onPageFinished(view: WebView?, url: String?) {
        // Every 1000 ms the script checks each configured video whose readyState is 4
        // (HAVE_ENOUGH_DATA) and reports 'good' when videoWidth and videoHeight are both above
        // zero, else 'poor'.
        AppLogger.getInstance().info(
            TAG,
            "WebRTC page finished loading: $url"
        )
        // configureVideo runs on each video already in the page, and a MutationObserver on the
        // body subtree runs it on each added node that is itself a VIDEO element. It strips the
        // poster, preload, autoplay and playsinline attributes, turns controls on, and holds
        // opacity at 0 until loadedmetadata, loadeddata, canplay or playing. canplay and playing
        // also set window.webrtcConnected. Both fullscreen events switch object-fit to cover in
        // fullscreen and back to contain.
        super.onPageFinished(view, url)
        // The document has loaded, but no video plays yet: the injected script reports Connected
        // once the stream plays. It also fires again after a retry reload, and the script is
        // injected again each time.
        onReady()

        // Configure the WebView for optimal WebRTC viewing
        webView.evaluateJavascript(
            """
    document.body.style.backgroundColor = '#000000';
    document.body.style.color = 'white';

    const hideNativeButtons = () => {
        const buttons = document.querySelectorAll(
            '[aria-label="Full screen"], ' +
            '[aria-label="Fullscreen"], ' +
            '.fullscreen-button, ' +
            'button[title*="Full"]'
        );
        buttons.forEach(btn => {
            btn.style.display = 'none';
            btn.style.visibility = 'hidden';
        });

        const style = document.createElement('style');
        style.innerHTML = `
            video::-webkit-media-controls-fullscreen-button {
                display: none !important;
            }
            video::before {
                display: none !important;
                content: none !important;
            }
            video::after {
                display: none !important;
                content: none !important;
            }
            video {
                background: transparent !important;
                background-image: none !important;
                width: 100% !important;
                height: 100% !important;
                object-fit: contain !important;
            }
            video[poster] {
                background: transparent !important;
                background-image: none !important;
            }
            body {
                margin: 0;
                padding: 0;
                width: 100%;
                height: 100%;
                overflow: hidden;
            }
        `;
        document.head.appendChild(style);
    };

    hideNativeButtons();
    setInterval(hideNativeButtons, 1000);

    const configureVideo = (video) => {
        if (!video) return;
        
        // Remove all attributes that might cause default behavior
        const attributesToRemove = ['poster', 'preload', 'autoplay', 'playsinline', 'webkit-playsinline'];
        attributesToRemove.forEach(attr => video.removeAttribute(attr));
        
        // Set video properties
        video.controls = true;
        video.style.position = 'absolute';
        video.style.width = '100%';
        video.style.height = '100%';
        video.style.objectFit = 'contain';
        video.style.zIndex = '9999';
        video.style.backgroundColor = 'transparent';
        video.style.backgroundImage = 'none';
        video.style.backgroundSize = '0';
        video.style.backgroundPosition = '0 0';
        video.style.backgroundRepeat = 'no-repeat';
        video.style.opacity = '0';

        // Add event listeners
        video.addEventListener('fullscreenchange', function() {
            const isFullscreen = !!document.fullscreenElement;
            AndroidRtcInterface.onFullscreenChanged(isFullscreen);
            // Update video style based on fullscreen state
            if (isFullscreen) {
                video.style.objectFit = 'cover';
            } else {
                video.style.objectFit = 'contain';
            }
        });

        video.addEventListener('webkitpresentationmodechanged', function () {
            const isFullscreen = video.webkitPresentationMode === 'fullscreen';
            AndroidRtcInterface.onFullscreenChanged(isFullscreen);
            // Update video style based on fullscreen state
            if (isFullscreen) {
                video.style.objectFit = 'cover';
            } else {
                video.style.objectFit = 'contain';
            }
        });
        
        video.addEventListener('canplay', function () {
            window.webrtcConnected = true;
            AndroidRtcInterface.onWebRtcConnected();
            video.style.opacity = '1';
        });

        video.addEventListener('playing', function () {
            window.webrtcConnected = true;
            AndroidRtcInterface.onWebRtcConnected();
            video.style.opacity = '1';
        });

        // Additional event listeners to handle stream setup
        video.addEventListener('loadedmetadata', function() {
            video.style.opacity = '1';
        });

        video.addEventListener('loadeddata', function() {
            video.style.opacity = '1';
        });

        // Monitor connection quality
        const connectionQualityCheck = setInterval(() => {
            if (video.readyState === 4) {
                const quality = video.videoWidth > 0 && video.videoHeight > 0 ? 'good' : 'poor';
                AndroidRtcInterface.onConnectionQualityChanged(quality);
            }
        }, 1000);
    };

    // Configure any existing video elements
    document.querySelectorAll('video').forEach(configureVideo);

    // Watch for new video elements
    const observer = new MutationObserver((mutations) => {
        mutations.forEach((mutation) => {
            mutation.addedNodes.forEach((node) => {
                if (node.nodeName === 'VIDEO') {
                    configureVideo(node);
                }
            });
        });
    });

    observer.observe(document.body, {
        childList: true,
        subtree: true
    });
""", null
        )
    }

    /**
     * Since API 23 this callback fires for any failed resource request, not only the main page.
     * A failing subresource is only logged; only the main page's failure moves the viewer to Error.
     */
    override fun onReceivedError(
        view: WebView?,
        request: WebResourceRequest?,
        error: WebResourceError?
    ) {
        // A null error interpolates as null, giving the message "WebRTC error: null".
        val errorMessage = "WebRTC error: ${error?.description}"
        AppLogger.getInstance().error(
            TAG,
            errorMessage
        )
        // A null request is handled like a main-frame one, because null == false is false, so the
        // state still changes.
        if (request?.isForMainFrame == false) {
            return
        }
        // The state and onError get two separate ConnectionError objects with the same message.
        // The Error state ends WebRtcWrapper's connection wait and brings up its error overlay.
        state.value = WebRTCViewerState.Error(
            WebRTCViewerError.ConnectionError(errorMessage)
        )
        onError(
            WebRTCViewerError.ConnectionError(errorMessage)
        )
    }
}
