/*
 * Shows the remote video area of an incoming call, choosing between a loading indicator, a
 * placeholder when no video track is present, and the video itself. A full-size vertical gradient
 * always covers that content. The placeholder is a disabled-camera notice when no caller name is
 * given, and a caller preview otherwise. fullGradient decides whether both edges darken or only
 * the bottom.
 */
package com.elnorel.elnorel.ui.incoming_call.components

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
import com.elnorel.elnorel.R
import com.elnorel.elnorel.ui.compose.theme.AppTheme
import com.elnorel.elnorel.ui.incoming_call.RemoteVideoTracks

@Composable
fun IncomingVideoWidget(
    videoState: RemoteVideoTracks,
    modifier: Modifier = Modifier,
    fullGradient: Boolean = false,
    callerName: String? = null,
) {
    // Color stops of the overlay drawn on top of the video content
    val gradient = if (fullGradient) {
        // The top 20% fades from black to transparent, and the bottom 40% (0.6 to 1) fades back to
        // black.
        arrayOf(
            0f to Color.Black,
            0.2f to Color.Transparent,
            0.6f to Color.Transparent,
            1f to Color.Black,
        )
    } else {
        // Only the bottom 30% (0.7 to 1) darkens.
        arrayOf(
            0f to Color.Transparent,
            0.7f to Color.Transparent,
            1f to Color.Black
        )
    }
    Box(
        modifier = modifier,
        contentAlignment = Alignment.TopStart,
    ) {
        // Loading is checked first, so a track that already exists is not shown while loading is
        // still true.
        if (videoState.isLoading) {
            IncomingCallLoadingIndicator(
                modifier = Modifier.align(Alignment.Center),
            )
        } else if (videoState.videoTrack == null) {
            VideoUnavailablePlaceholder(
                modifier = Modifier.align(Alignment.Center),
                callerName = callerName
            )
        } else {
            VideoWidget(videoState.videoTrack, Modifier.fillMaxSize())
        }
        // This is declared last in the Box, so it draws above whichever branch ran; the spread
        // operator passes the pairs as gradient color stops.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Brush.verticalGradient(*gradient))
        )
    }
}

@Composable
private fun VideoUnavailablePlaceholder(modifier: Modifier = Modifier, callerName: String? = null) {
    // A null name selects the icon-and-text notice, and any non-null name goes to the caller
    // preview.
    if (callerName == null) {
        Column(
            modifier = modifier,
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Padding applied after size falls inside the 120 dp bounds, which shrinks the drawn
            // icon instead of adding space below it.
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
                color = AppTheme.colors.text.onBackground,
                style = AppTheme.typography.body1,
                textAlign = TextAlign.Center
            )
        }
    } else {
        // fillMaxSize is appended to the caller's modifier, so the preview fills the Box instead
        // of sitting centered like the notice.
        CallerPreview(name = callerName, modifier = modifier.fillMaxSize())
    }
}
