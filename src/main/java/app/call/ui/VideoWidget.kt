/*
 * Shows a Twilio video track in a VideoTextureView hosted in Compose. The view is attached as the
 * track's sink and detached when the track changes or the widget leaves composition.
 */
package app.call.ui

import android.content.Context
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.viewinterop.AndroidView
import com.fullstory.compose.fsMask
import com.twilio.video.VideoTextureView
import com.twilio.video.VideoTrack

/**
 * Represents one incoming video source.
 */
@Composable
fun VideoWidget(
    videoTrack: VideoTrack,
    modifier: Modifier = Modifier,
    mirror: Boolean = false
) {
    // Holds the view created by the factory so the dispose callback, which has no other reference
    // to it, can remove it from the track.
    val textureViewHolder = remember { arrayOfNulls<VideoTextureView>(1) }
    DisposableEffect(videoTrack) {
        onDispose { textureViewHolder[0]?.let { videoTrack.removeSink(it) } }
    }
    AndroidView(
        factory = { context -> createTextureView(mirror, context).also { textureViewHolder[0] = it } },
        modifier = modifier.fillMaxSize().fsMask(),
        update = { textureView -> attachSink(videoTrack, textureView) }
    )
}

private fun createTextureView(
    mirror: Boolean,
    context: Context
) = VideoTextureView(context).apply {
    // Mirroring is applied only here, when the view is created.
    setMirror(mirror)
}

private fun attachSink(
    videoTrack: VideoTrack,
    textureView: VideoTextureView
) {
    videoTrack.addSink(textureView)
}
