/*
 * Shows a dismissible notification card whose appearance and disappearance are animated from the
 * visible flag. The card stacks a title, a secondary message and an action button in a column. A
 * close button is pinned to the top-right corner, and an optional large icon is overlaid at the
 * bottom-right. The component holds no state of its own: the caller decides visibility and reacts
 * through onDismiss and onActionClicked.
 */
package com.elnorel.elnorel.widgets.composables

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.Card
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Clear
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.unit.dp
import app.ui.button.BmxButton
import u7.AppTheme

@Composable
fun InAppNotification(
    title: String,
    message: String,
    actionText: String = "Allow access",
    icon: Painter?,
    visible: Boolean,
    onDismiss: () -> Unit,
    onActionClicked: () -> Unit
) {
    // Both slide offsets are zero, since -0 equals 0, so the visible motion is the 500 ms fade
    // alone. Entering fades from 0.3 alpha to opaque, and leaving fades to fully transparent.
    AnimatedVisibility(
        visible = visible,
        enter = slideInVertically(
            animationSpec = tween(
                durationMillis = 500
            ),
            initialOffsetY = { -0 }
        ) + fadeIn(animationSpec = tween(durationMillis = 500), initialAlpha = 0.3f),
        exit = slideOutVertically(
            animationSpec = tween(
                durationMillis = 500
            ),
            targetOffsetY = { -0 }
        ) + fadeOut(animationSpec = tween(durationMillis = 500), targetAlpha = 0f),
        modifier = Modifier.fillMaxWidth()
    ) {
        Card(
            modifier = Modifier.fillMaxWidth(),
            backgroundColor = AppTheme.colors.palette.surface
        ) {
            // The Box lets the close button and the icon be placed by their own alignment over the
            // column. Later children draw on top of earlier ones.
            Box(contentAlignment = Alignment.TopStart) {
                Column(
                    modifier = Modifier
                        .padding(horizontal = 16.dp, vertical = 24.dp)
                        .align(Alignment.TopStart),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) {
                    Text(
                        text = title,
                        style = AppTheme.typography.title,
                        color = AppTheme.colors.palette.onSurface
                    )
                    Text(
                        text = message,
                        style = AppTheme.typography.body,
                        color = AppTheme.colors.palette.onSurfaceSecondary,
                        modifier = Modifier
                            .padding(top = 14.dp, end = 16.dp, bottom = 14.dp),
                    )
                    BmxButton(
                        text = actionText,
                        modifier = Modifier,
                        onClick = { onActionClicked() }
                    )
                }

                //Close button
                IconButton(
                    onClick = onDismiss,
                    modifier = Modifier
                        .align(Alignment.TopEnd)
                        .size(48.dp)
                        .padding(top = 24.dp, end = 14.dp),
                ) {
                    // Modifier order matters on the enclosing button: size(48.dp) comes first, so
                    // the 24 dp top and 14 dp end padding sit inside that square. This lines the
                    // icon up with the column's 24 dp top padding.
                    Icon(
                        imageVector = Icons.Filled.Clear,
                        contentDescription = null,
                    )
                }

                // When present, the icon is drawn last, above the text. It is shifted 15 dp right
                // and 5 dp down from the Box's bottom-end corner.
                if (icon != null) {
                    ThemedIcon(
                        icon,
                        Modifier
                            .align(Alignment.BottomEnd)
                            .offset(x = 15.dp, y = 5.dp)
                    )
                }
            }
        }
    }
}

/**
 * The icon has a fixed 95 dp size, and Color.Unspecified keeps the painter's own colours instead
 * of tinting it with the current content colour.
 */
@Composable
private fun ThemedIcon(painter: Painter, modifier: Modifier = Modifier) {
    Icon(
        painter, contentDescription = null, modifier = modifier.size(95.dp), tint = Color.Unspecified
    )
}
