/*
 * Shows the incoming video area of a call: a loading indicator while the video state is loading, a
 * placeholder when there is no track, and otherwise the video itself. A vertical gradient is
 * always drawn over whichever of these is shown. The placeholder shows a disabled-camera icon with
 * a message, or a caller avatar built from the given text.
 */
package app.call.ui

import loader.LoadingIndicator
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import app.theme.ButterflyThemeAccessor
import call.VideoState
import com.elnorel.elnorel.R

@Composable
fun IncomingVideoWidget(
    videoState: VideoState,
    modifier: Modifier = Modifier,
    dimmed: Boolean = false,
    unavailableText: String? = null,
) {
    // Stops are fractions of the height. When dimmed, black fades out by 20%, stays clear to 60%,
    // then darkens to black at the bottom. Otherwise the area stays clear until 70% and only the
    // bottom darkens.
    val brushColors = if (dimmed) {
        arrayOf(0.0f to Color.Black, 0.2f to Color.Transparent, 0.6f to Color.Transparent, 1.0f to Color.Black)
    } else {
        arrayOf(0.0f to Color.Transparent, 0.7f to Color.Transparent, 1.0f to Color.Black)
    }
    Box(modifier = modifier, contentAlignment = Alignment.TopStart) {
        // Branch order matters: a loading state shows the indicator even if a track is already
        // present.
        when {
            videoState.isLoading -> LoadingIndicator(Modifier.align(Alignment.Center))
            videoState.videoTrack == null -> VideoUnavailablePlaceholder(Modifier.align(Alignment.Center), unavailableText)
            else -> VideoWidget(videoState.videoTrack, modifier = Modifier.fillMaxSize())
        }
        // Gradient overlay drawn above the video content
        Box(modifier = Modifier.fillMaxSize().background(brush = Brush.verticalGradient(*brushColors)))
    }
}

@Composable
private fun VideoUnavailablePlaceholder(modifier: Modifier = Modifier, text: String? = null) {
    // Null text selects the icon-and-message layout. Any non-null text, even an empty one, shows
    // the avatar instead.
    if (text == null) {
        Column(modifier, Arrangement.Center, Alignment.CenterHorizontally) {
            Icon(
                painter = painterResource(R.drawable.ic_front_camera_disabled),
                contentDescription = null,
                modifier = Modifier
                    .size(120.dp)
                    .padding(bottom = 24.dp),
                tint = Color.Unspecified
            )
            Text(
                text = stringResource(R.string.incoming_call_incoming_video_is_unavailable),
                style = ButterflyThemeAccessor.instance.typography.body1,
                color = ButterflyThemeAccessor.instance.colors.incomingCall.text,
                textAlign = TextAlign.Center
            )
        }
    } else {
        // The avatar fills the whole box, while the icon layout stays centred at its own size.
        CallerAvatar(text, modifier.fillMaxSize())
    }
}
