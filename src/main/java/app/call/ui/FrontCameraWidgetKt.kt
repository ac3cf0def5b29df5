/*
 * Draws a front-camera card whose size, shape and padding come from the theme's incoming-call
 * dimensions. The card wraps one Box that picks exactly one of three contents from the VideoState:
 * a loading indicator, the live video track, or a "camera off" icon and message. Callers opt in to
 * live video through showVideo, which defaults to false, so the placeholder appears even when a
 * track exists unless the caller asks for video.
 */
package app.call.ui

import loader.LoadingIndicator
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.Card
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import app.theme.ButterflyThemeAccessor
import app.theme.swatch90
import call.VideoState
import com.elnorel.elnorel.R

@Composable
fun FrontCameraWidget(
    videoState: VideoState,
    modifier: Modifier = Modifier,
    showVideo: Boolean = false
) {
    Card(
        modifier = modifier.size(ButterflyThemeAccessor.dimens.incomingCall.frontCameraSize),
        shape = ButterflyThemeAccessor.shapes.card,
        backgroundColor = swatch90
    ) {
        FrontCameraContent(
            videoState = videoState,
            showVideo = showVideo
        )
    }
}

@Composable
private fun FrontCameraContent(
    videoState: VideoState,
    showVideo: Boolean
) {
    // Children sit at the top start by default; only the loading indicator overrides this with its
    // own center alignment.
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.TopStart
    ) {
        // Loading first, then the live track when allowed, otherwise the "camera off" placeholder.
        when {
            // Loading is checked first, so an existing track stays hidden until isLoading clears.
            videoState.isLoading -> {
                LoadingIndicator(Modifier.align(Alignment.Center))
            }

            // Both conditions must hold; for example, a present track with showVideo false falls
            // through to the "camera off" placeholder.
            videoState.videoTrack != null && showVideo -> {
                // Every track shown here is passed with mirror set to true.
                VideoWidget(
                    videoTrack = videoState.videoTrack,
                    modifier = Modifier.fillMaxSize(),
                    mirror = true
                )
            }

            else -> {
                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(
                            horizontal = ButterflyThemeAccessor.dimens.incomingCall.frontCameraHorizontalPadding,
                            vertical = ButterflyThemeAccessor.dimens.incomingCall.frontCameraVerticalPadding
                        ),
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // Color.Unspecified keeps the drawable's own colors, and contentDescription
                    // null leaves the text below to carry the meaning. The bottom padding comes
                    // after the fixed iconSize, so it eats into the icon's own area rather than
                    // adding space below it.
                    Icon(
                        painter = painterResource(R.drawable.ic_front_camera_disabled),
                        contentDescription = null,
                        modifier = Modifier
                            .size(ButterflyThemeAccessor.dimens.spacing.iconSize)
                            .padding(bottom = ButterflyThemeAccessor.dimens.incomingCall.frontCameraBottomSpace),
                        tint = Color.Unspecified
                    )

                    // The message uses the secondary text color, centered so it wraps evenly
                    // inside the padded column.
                    Text(
                        text = stringResource(R.string.incoming_call_camera_is_off_message),
                        color = ButterflyThemeAccessor.colors.text.secondary,
                        textAlign = TextAlign.Center,
                        style = ButterflyThemeAccessor.typography.body
                    )
                }
            }
        }
    }
}
