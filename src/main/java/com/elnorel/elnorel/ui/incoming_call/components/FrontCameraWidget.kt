/*
 * Shows a fixed-size card for the remote front camera in one of three states, chosen from a
 * RemoteVideoTracks value. It shows a spinner while loading, the live video when a track exists
 * and the caller passes showVideo, or otherwise an icon with a camera-off message. The checks run
 * in that order, so loading takes priority over a track that is already present.
 */
package com.elnorel.elnorel.ui.incoming_call.components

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
import com.elnorel.elnorel.R
import com.elnorel.elnorel.ui.compose.theme.AppColors
import com.elnorel.elnorel.ui.compose.theme.AppTheme
import com.elnorel.elnorel.ui.incoming_call.RemoteVideoTracks

@Composable
fun FrontCameraWidget(
    videoState: RemoteVideoTracks,
    modifier: Modifier = Modifier,
    showVideo: Boolean = false,
) {
    // The theme's cardSize is appended to the caller's modifier, so the card keeps that size
    // unless an earlier size in the caller's modifier already fixes it.
    Card(
        modifier = modifier.size(AppTheme.dimens.spacing.cardSize),
        shape = AppTheme.shapes.card,
        backgroundColor = AppColors.surface,
    ) {
        Box(
            contentAlignment = Alignment.TopStart,
            modifier = Modifier.fillMaxSize()
        ) {
            if (videoState.isLoading) {
                // The spinner is centered on its own because the Box places its other children at
                // the top start.
                IncomingCallLoadingIndicator(Modifier.align(Alignment.Center))
            } else if (videoState.videoTrack != null && showVideo) {
                // Reached only when loading is done, a track is present and showVideo is true.
                // Because showVideo defaults to false, callers must opt in before any video
                // appears.
                VideoWidget(
                    videoTrack = videoState.videoTrack,
                    useTextureView = true,
                    modifier = Modifier.fillMaxSize()
                )
            } else {
                // Fallback for a missing track or a false showVideo. For example, isLoading false
                // with videoTrack set and showVideo false still lands here and shows the
                // camera-off message.
                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(
                            horizontal = AppTheme.dimens.spacing.horizontal,
                            vertical = AppTheme.dimens.spacing.vertical
                        ),
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // Color.Unspecified keeps the drawable's own colors. The bottom padding falls
                    // inside the fixed icon size, so it shrinks the drawn icon rather than adding
                    // space below it.
                    Icon(
                        painter = painterResource(R.drawable.ic_front_camera_disabled),
                        contentDescription = null,
                        tint = Color.Unspecified,
                        modifier = Modifier
                            .size(AppTheme.dimens.spacing.iconSize)
                            .padding(bottom = AppTheme.dimens.spacing.bottom)
                    )
                    // The message is centered so that wrapped lines stay aligned inside the padded
                    // column.
                    Text(
                        text = stringResource(R.string.incoming_call_camera_is_off_message),
                        style = AppTheme.typography.body,
                        color = AppTheme.colors.text.onSurfaceVariant,
                        textAlign = TextAlign.Center,
                    )
                }
            }
        }
    }
}
