/*
 * Shows a live stream fullscreen on a black background by hosting a WebRtcWrapper that always runs
 * in fullscreen mode. The public LivePlayer passes its URLs and onStop unchanged to the private
 * LivePlayerScreen.
 */
package app.compose.cameras

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import com.elnorel.elnorel.feature.cameras.WebRtcWrapper

@Composable
fun LivePlayer(
    mediaUrl: String,
    iceUrl: String,
    onStop: () -> Unit
) {
    LivePlayerScreen(
        mediaUrl = mediaUrl,
        iceUrl = iceUrl,
        onStop = onStop
    )
}

@Composable
private fun LivePlayerScreen(
    mediaUrl: String,
    iceUrl: String,
    onStop: () -> Unit
) {
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black),
        contentAlignment = Alignment.TopStart,
    ) {
        // An error, destruction of the wrapper, or the full-screen toggle turning off all end the live view
        // through onStop. Reaching ready changes nothing.
        WebRtcWrapper(
            streamUrl = mediaUrl,
            authCookie = iceUrl,
            modifier = Modifier.fillMaxSize(),
            onPageLoaded = {},
            onError = {
                onStop()
            },
            onDisposed = onStop,
            isFullscreen = true,
            onToggleFullScreen = {
                if (!it) {
                    // Only a toggle to false stops the view; a toggle to true is ignored.
                    onStop()
                }
            }
        )
    }
}
