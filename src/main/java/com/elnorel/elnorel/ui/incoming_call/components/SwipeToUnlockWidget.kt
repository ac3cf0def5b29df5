/*
 * Draws a horizontal track with a draggable lock button that snaps between a start anchor and an
 * end anchor, and calls onUnlock when the button settles at the end. Sizes come from theme
 * dimensions adjusted for screen width. They are converted to pixels to build the anchors. The
 * live drag offset moves the button, while the settled state picks the gradient and the label.
 */
package com.elnorel.elnorel.ui.incoming_call.components

import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.width
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.FractionalThreshold
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.material.rememberSwipeableState
import androidx.compose.material.swipeable
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import com.elnorel.elnorel.R
import com.elnorel.elnorel.ui.compose.theme.AppColors
import com.elnorel.elnorel.ui.compose.theme.AppTheme
import kotlin.math.roundToInt

@OptIn(ExperimentalMaterialApi::class)
@Composable
fun SwipeToUnlockWidget(
    modifier: Modifier = Modifier,
    horizontalPadding: Dp = 0.dp,
    onUnlock: () -> Unit = {},
) {
    val sizes = rememberSwipeDimensions(horizontalPadding)

    val density = LocalDensity.current
    // Anchors and swipe offsets are in pixels, so both dp sizes are converted with the current
    // density first.
    val trackWidthPx = with(density) { sizes.trackWidth.toPx() }
    val buttonWidthPx = with(density) { sizes.buttonWidth.toPx() }

    val swipeableState = rememberSwipeableState(0)
    // The end anchor puts the button's right edge against the track's right edge: a 328dp track
    // with an 85dp button gives an end anchor of 243dp, in pixels.
    val anchors = mapOf(
        0f to SwipeState.LOCKED.value,
        trackWidthPx - buttonWidthPx to SwipeState.UNLOCKED.value
    )

    // Keyed on the settled value, so the effect restarts on each change and onUnlock runs once per
    // arrival at the unlocked anchor, not while dragging or on other recompositions.
    LaunchedEffect(swipeableState.currentValue) {
        if (swipeableState.currentValue == SwipeState.UNLOCKED.value) {
            onUnlock()
        }
    }

    val background = if (swipeableState.currentValue == SwipeState.LOCKED.value) {
        Brush.horizontalGradient(listOf(AppColors.swipeLockedStart, AppColors.swipeEnd))
    } else {
        Brush.horizontalGradient(listOf(AppColors.swipeUnlockedStart, AppColors.swipeEnd))
    }

    // swipeable comes before clip and background, so the whole track area takes the drag.
    // Releasing past 60% of the way between anchors settles at the target anchor; otherwise the
    // button returns.
    Box(
        modifier = modifier
            .width(sizes.trackWidth)
            .height(sizes.height)
            .swipeable(
                state = swipeableState,
                anchors = anchors,
                orientation = Orientation.Horizontal,
                thresholds = { _, _ -> FractionalThreshold(0.6f) }
            )
            .clip(AppTheme.shapes.track)
            .background(background),
        contentAlignment = Alignment.TopStart
    ) {
        // Drawn before the button, so the sliding button covers the centered label.
        Text(
            text = if (swipeableState.currentValue == SwipeState.LOCKED.value)
                stringResource(R.string.incoming_call_swipe_to_unlock)
            else
                stringResource(R.string.incoming_call_unlocked),
            modifier = Modifier.align(Alignment.Center),
            color = AppTheme.colors.text.primary,
            style = AppTheme.typography.title
        )
        // The lambda form of offset reads the swipe offset at layout time, so the button follows
        // the finger without recomposing, and it stays at the top vertically.
        LockButton(
            Modifier
                .offset { IntOffset(swipeableState.offset.value.roundToInt(), 0) }
                .width(sizes.buttonWidth)
                .height(sizes.height)
        )
    }
}

/**
 * Computed on every composition from theme values and screen width; only the button width and
 * height are scaled, never the track.
 */
@Composable
private fun rememberSwipeDimensions(horizontalPadding: Dp): SwipeDimensions {
    val dims = AppTheme.dimensions.swipeUnlock
    var buttonWidth = dims.buttonWidth
    var height = dims.height
    val screenWidth = LocalConfiguration.current.screenWidthDp.dp
    // Shrink the button on narrow screens
    if (screenWidth < 390.dp) {
        // Below 390dp of screen width, a 100dp button becomes 85dp, and the height shrinks by the
        // same factor.
        buttonWidth *= 0.85f
        height *= 0.85f
    }
    // The track width is the screen width minus padding on both sides, capped at the theme
    // maximum: a 360dp screen with 16dp padding gives 328dp unless the maximum is smaller.
    val trackWidth = (screenWidth - horizontalPadding * 2).let { w ->
        if (w <= dims.maxWidth) w else dims.maxWidth
    }
    return SwipeDimensions(buttonWidth = buttonWidth, height = height, trackWidth = trackWidth)
}

/**
 * Size and position come wholly from the caller's modifier; the lock icon and the arrows sit
 * centered in a clipped gradient box.
 */
@Composable
fun LockButton(modifier: Modifier) {
    val lockButtonBackground = Brush.horizontalGradient(
        listOf(AppColors.lockButtonStart, AppColors.lockButtonEnd)
    )
    Box(
        modifier = modifier
            .clip(AppTheme.shapes.button)
            .background(lockButtonBackground),
        contentAlignment = Alignment.Center
    ) {
        Row(
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Color.Unspecified keeps each drawable's own colors, and the null description marks
            // both icons as decorative.
            Icon(
                painter = painterResource(R.drawable.ic_lock_locked),
                contentDescription = null,
                tint = Color.Unspecified
            )
            Spacer(modifier = Modifier.width(8.dp))
            Icon(
                painter = painterResource(R.drawable.ic_lock_arrows),
                contentDescription = null,
                tint = Color.Unspecified
            )
        }
    }
}
