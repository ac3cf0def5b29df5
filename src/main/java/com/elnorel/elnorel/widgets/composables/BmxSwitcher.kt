/*
 * Draws a pill-shaped toggle twice as wide as it is tall, with a round thumb that slides across
 * it, plus a variant that puts the toggle to the right of a text label. The caller owns the
 * checked state. The switch never flips itself: it only reports taps through onClick and redraws
 * when the caller passes a new checked value. Only the thumb's position is animated; track color
 * and thumb icon change at once.
 */
package com.elnorel.elnorel.widgets.composables

import androidx.compose.animation.core.AnimationSpec
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.elnorel.elnorel.R
import theme.AppTheme

/**
 * Reading the animated state's value during composition makes each animation frame recompose the
 * thumb offset.
 */
private fun animatedOffset(darkModeTranslationX: State<Dp>) = darkModeTranslationX.value

@Composable
fun BmxSwitcher(
    checked: Boolean = false,
    enabled: Boolean = true,
    height: Dp = 150.dp,
    padding: Dp = 10.dp,
    shape: Shape = CircleShape,
    thumbShape: Shape = CircleShape,
    animationSpec: AnimationSpec<Dp> = tween(durationMillis = 150),
    onClick: () -> Unit,
) {

    // The thumb slides by exactly one height because the track is two heights wide and the thumb
    // is one height square. For example, height 150.dp gives a 300.dp track and a thumb moving
    // from x=0 to x=150.dp.
    val darkModeTranslationX = animateDpAsState(
        targetValue = when (checked) {
            true -> height
            false -> 0.dp
        },
        animationSpec = animationSpec
    )

    // When disabled, the whole switch is drawn at half opacity and no clickable is attached, so
    // taps do nothing and onClick never runs. Clipping before the background keeps the track color
    // inside the shape.
    val mainModifier = Modifier
        .alpha(alpha = if (enabled) 1.0f else 0.5f)
        .width(height.times(2))
        .height(height)
        .clip(shape)
        .background(
            when (checked) {
                true -> AppTheme.colors.palette.switchTrackChecked
                else -> AppTheme.colors.palette.switchTrackUnchecked
            }
        )
        .then(if (enabled) Modifier.clickable(onClick = onClick) else Modifier)

    Box(
        modifier = mainModifier,
        contentAlignment = Alignment.TopStart
    ) {
        // Padding after size shrinks the visible thumb inside its one-height cell. For example,
        // 150.dp minus 10.dp on each side leaves a 130.dp circle with a gap to the track edge.
        Box(
            modifier = Modifier
                .offset(x = animatedOffset(darkModeTranslationX))
                .size(size = height)
                .padding(all = padding)
                .clip(thumbShape)
                .background(Color.White),
            contentAlignment = Alignment.TopStart
        ) {
            // Color.Unspecified keeps the drawable's own colors instead of tinting them.
            Icon(
                painter = painterResource(
                    when (checked) {
                        true -> R.drawable.ic_switch_checkmark_enabled
                        false -> R.drawable.ic_switch_checkmark_disabled
                    }
                ),
                contentDescription = "Theme Icon",
                modifier = Modifier.fillMaxSize(),
                tint = Color.Unspecified
            )
        }
    }
}

@Composable
fun BmxSwitcherWithLabel(
    label: String,
    checked: Boolean = false,
    enabled: Boolean = true,
    height: Dp = 150.dp,
    padding: Dp = 10.dp,
    shape: Shape = CircleShape,
    thumbShape: Shape = CircleShape,
    animationSpec: AnimationSpec<Dp> = tween(durationMillis = 150),
    onClick: () -> Unit,
) {
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // weight(1f) gives the label all the width left after the switch, so long text wraps
            // instead of pushing the switch out of the row.
            Text(
                text = label,
                modifier = Modifier.weight(1f),
                color = AppTheme.colors.palette.textPrimary,
                style = AppTheme.typography.body
            )
            BmxSwitcher(
                checked = checked,
                enabled = enabled,
                height = height,
                padding = padding,
                shape = shape,
                thumbShape = thumbShape,
                animationSpec = animationSpec,
                onClick = onClick
            )
        }
    }
}
