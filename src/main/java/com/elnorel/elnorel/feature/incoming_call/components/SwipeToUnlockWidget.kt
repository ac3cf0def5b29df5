/*
 * Draws a horizontal track with a lock button that the user drags from the left end to the right
 * end; once it settles at the right end, the label and background change and onUnlocked runs. One
 * SwipeableState drives everything: the button's offset, the track's gradient, the label text and
 * the unlock callback. calculateWidgetSizes works out the button and track dimensions from theme
 * dimens and screen width, and these become the swipe anchors in pixels.
 */
@file:OptIn(androidx.compose.material.ExperimentalMaterialApi::class)

package com.elnorel.elnorel.feature.incoming_call.components

import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.FractionalThreshold
import androidx.compose.material.Icon
import androidx.compose.material.SwipeableState
import androidx.compose.material.ThresholdConfig
import androidx.compose.material.rememberSwipeableState
import androidx.compose.material.swipeable
import androidx.compose.material.Text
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
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import com.elnorel.elnorel.R
import theme.ThemeAccessor
import app.theme.swatch105
import app.theme.swatch120
import app.theme.swatch121
import app.theme.swatch122
import app.theme.swatch93
import kotlin.math.roundToInt

/**
 * Reads the swipe offset only inside the offset lambda, so dragging changes placement without
 * recomposing. The float pixel offset is rounded to an integer x and y stays 0, so the button
 * moves along one axis only.
 */
private fun calculateOffset(
    state: SwipeableState<Int>,
    density: Density
) = IntOffset(
    x = state.offset.value.roundToInt(),
    y = 0
)

/**
 * Uses the same 0.6 fraction for every pair of anchors, whatever from and to are. By position, a
 * release past 60% of the distance toward the other anchor settles there; otherwise the button
 * returns to its start.
 */
private fun swipeThresholdConfig(
    from: Int,
    to: Int
): ThresholdConfig = FractionalThreshold(0.6f)

/**
 * Default callback, so the widget works without an unlock handler.
 */
private fun noOp() = Unit

@Composable
fun LockButton(modifier: Modifier) {
    var bgBrush = Brush.horizontalGradient(colors = listOf(swatch121, swatch122))

    // The clip comes before the background, so the gradient fills only the themed shape.
    Box(
        modifier = modifier
            .clip(ThemeAccessor.shapes.lockButton())
            .background(brush = bgBrush),
        contentAlignment = Alignment.Center
    ) {
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            Icon(
                painter = painterResource(R.drawable.ic_lock_locked),
                contentDescription = null,
                tint = Color.Unspecified,
                modifier = Modifier.size(
                    width = ThemeAccessor.dimens.swipeToUnlock().lockIconWidth(),
                    height = ThemeAccessor.dimens.swipeToUnlock().lockIconHeight()
                )
            )
            // Fixed 8dp gap between the lock icon and the arrows icon.
            Spacer(modifier = Modifier.width(8.dp))
            Icon(
                painter = painterResource(R.drawable.ic_lock_arrows),
                contentDescription = null,
                tint = Color.Unspecified,
                modifier = Modifier.size(
                    width = ThemeAccessor.dimens.swipeToUnlock().arrowsIconWidth(),
                    height = ThemeAccessor.dimens.swipeToUnlock().arrowsIconHeight()
                )
            )
        }
    }
}

@Composable
fun SwipeToUnlockWidget(
    modifier: Modifier = Modifier,
    swipeText: String = stringResource(id = R.string.incoming_call_swipe_to_unlock),
    unlockedText: String = stringResource(id = R.string.incoming_call_unlocked),
    horizontalPadding: Dp = 0.dp,
    onUnlocked: () -> Unit = ::noOp
) {
    val widgetSizes = calculateWidgetSizes(horizontalPadding = horizontalPadding)
    val density = LocalDensity.current
    val lockWidthPx = with(density) { widgetSizes.lockWidth.toPx() }
    val widgetWidthPx = with(density) { widgetSizes.widgetWidth.toPx() }
    // The initial value 0 must be one of the anchor values below, or the swipeable has no valid
    // resting point.
    val swipeableState = rememberSwipeableState(initialValue = 0)
    // The right anchor is the track width minus the button width, so the button's right edge stops
    // at the track's end. For example, a 300dp track and an 80dp button at density 2 give 600 −
    // 160 = 440px.
    val anchors = mapOf(
        0f to SwipeState.LOCKED.value,
        widgetWidthPx - lockWidthPx to SwipeState.UNLOCKED.value
    )

    // Keyed on the settled value, so the effect restarts on each change. onUnlocked fires once per
    // arrival at UNLOCKED, and again if the user drags back and unlocks a second time.
    LaunchedEffect(key1 = swipeableState.currentValue) {
        if (swipeableState.currentValue == SwipeState.UNLOCKED.value) onUnlocked()
    }

    // Follows the settled value, not drag progress, so the colour changes only after the swipe
    // completes.
    val overlayBgBrush = if (swipeableState.currentValue == SwipeState.LOCKED.value) {
        Brush.horizontalGradient(colors = listOf(swatch120, swatch93))
    } else {
        Brush.horizontalGradient(colors = listOf(swatch105, swatch93))
    }

    // Swipe detection covers the whole track, not just the button, so a drag anywhere on the track
    // moves the button.
    val swipeableModifier = modifier
        .width(widgetSizes.widgetWidth)
        .height(widgetSizes.widgetHeight)
        .swipeable(
            state = swipeableState,
            anchors = anchors,
            thresholds = ::swipeThresholdConfig,
            orientation = Orientation.Horizontal,
        )

    Box(
        modifier = swipeableModifier
            .clip(shape = ThemeAccessor.shapes.swipeWidget())
            .background(brush = overlayBgBrush),
        contentAlignment = Alignment.TopStart
    ) {
        // The label is centred and ignores the offset. The button is declared after it, so the
        // button draws over the label as it slides.
        Text(
            modifier = Modifier.align(Alignment.Center),
            text = if (swipeableState.currentValue == SwipeState.LOCKED.value) {
                swipeText
            } else {
                unlockedText
            },
            color = ThemeAccessor.colors.text().primary(),
            style = ThemeAccessor.typography.swipeLabel()
        )
        // The button's height matches the track so it fills the track vertically.
        LockButton(
            modifier = Modifier
                .offset { calculateOffset(swipeableState, this) }
                .width(width = widgetSizes.lockWidth)
                .height(height = widgetSizes.widgetHeight)
        )
    }
}

@Composable
private fun calculateWidgetSizes(horizontalPadding: Dp): SwipeToUnlockWidgetSizes {
    var lockWidth = ThemeAccessor.dimens.swipeToUnlock().lockWidth()
    var widgetHeight = ThemeAccessor.dimens.swipeToUnlock().widgetHeight()
    // Reading LocalConfiguration is why this function must be composable.
    val screenWidthDp = LocalConfiguration.current.screenWidthDp
    // Reduce widget size when screen gets narrower
    if (screenWidthDp.dp < 390.dp) {
        // Below 390dp both the button width and the track height shrink by 15%; a 80dp button
        // would become 68dp.
        lockWidth *= 0.85f
        widgetHeight *= 0.85f
    }
    val maxWidth = ThemeAccessor.dimens.swipeToUnlock().maxWidgetWidth()
    // Padding is removed from both sides, then the width is capped. For example, a 360dp screen
    // with 16dp padding gives 328dp, unless maxWidgetWidth is smaller.
    val contentWidth = screenWidthDp.dp - (horizontalPadding * 2)
    val widgetWidth = if (contentWidth <= maxWidth) {
        contentWidth
    } else {
        maxWidth
    }

    return SwipeToUnlockWidgetSizes(
        lockWidth = lockWidth,
        widgetHeight = widgetHeight,
        widgetWidth = widgetWidth
    )
}

/**
 * Holds the three dp sizes that the widget converts to pixels for its anchors.
 */
private data class SwipeToUnlockWidgetSizes(
    val lockWidth: Dp,
    val widgetHeight: Dp,
    val widgetWidth: Dp
)
