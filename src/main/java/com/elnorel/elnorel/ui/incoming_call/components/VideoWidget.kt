/*
 * Shows a VideoTrack in an Android VideoTextureView embedded in Compose. The view is created once
 * and added as a sink of the track on each update, and it is removed from the track when the track
 * changes or the widget leaves composition.
 */
package com.elnorel.elnorel.ui.incoming_call.components

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.viewinterop.AndroidView
import com.twilio.video.VideoTextureView
import com.twilio.video.VideoTrack

@Composable
fun VideoWidget(
    videoTrack: VideoTrack,
    modifier: Modifier = Modifier,
    isMirrored: Boolean = false
) {
    // This one-slot holder lets the dispose callback reach the view that the factory creates
    // later.
    val textureViewHolder = remember { arrayOfNulls<VideoTextureView>(1) }
    DisposableEffect(videoTrack) {
        onDispose { textureViewHolder[0]?.let { videoTrack.removeSink(it) } }
    }
    AndroidView(
        factory = { context ->
            VideoTextureView(context).apply {
                textureViewHolder[0] = this
                setMirror(isMirrored)
            }
        },
        modifier = modifier
            .fillMaxSize(),
        update = { view ->
            videoTrack.addSink(view)
        }
    )
}
