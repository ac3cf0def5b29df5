/*
 * Builds a splash logo from four stacked butterfly drawables and a text label that animate in
 * together. One MutableTransitionState, created in AnimatedButterflyLogo and passed to both
 * children, drives them. It starts false with target true, so every AnimatedVisibility plays its
 * enter transition on first composition. After its currentState turns true, the caller's
 * onFinished runs following a short pause.
 */
package com.elnorel.elnorel.ui.splash.components

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.MutableTransitionState
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.slideInVertically
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.text.BasicText
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import com.elnorel.elnorel.R
import kotlinx.coroutines.delay

@Composable
fun AnimatedButterflyLogo(
    modifier: Modifier = Modifier,
    onFinished: () -> Unit = {}
) {
    // Remembered so it is created only once; setting targetState at creation starts the enter
    // animations, and sharing the instance keeps the icon and the text on one timeline.
    val transitionState = remember { MutableTransitionState(initialState = false).apply { targetState = true } }
    // Notify shortly after the enter transition has reached its visible state.
    LaunchedEffect(transitionState.currentState) {
        // The effect restarts on each change of currentState, so the initial false value is
        // skipped and onFinished runs only once the state is true.
        if (transitionState.currentState) {
            delay(100)
            onFinished()
        }
    }

    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        AnimatedButterflyIcon(transitionState = transitionState)
        Spacer(Modifier.height(6.dp))
        AnimatedButterflyText(transitionState = transitionState)
    }
}

@Composable
fun AnimatedButterflyIcon(transitionState: MutableTransitionState<Boolean>) {
    // The Box draws these on top of each other, later entries above earlier ones, so the parts
    // combine into one image.
    val iconParts = listOf(
        R.drawable.butterfly_logo_part_1,
        R.drawable.butterfly_logo_part_2,
        R.drawable.butterfly_logo_part_3,
        R.drawable.butterfly_logo_part_4
    )
    val density = LocalDensity.current
    Box(contentAlignment = Alignment.Center) {
        iconParts.forEachIndexed { index, part ->
            val durationShowMs = 1000
            val durationMs = 700
            // Staggers the fades: the parts start at 0, 150, 300 and 450 ms, so with 1000 ms each
            // the last finishes at 1450 ms.
            val startDelay = 150 * index
            // Every part slides up from 30 dp below, from 650 to 1350 ms; the offset lambda takes
            // pixels, which is why density converts the dp value.
            AnimatedVisibility(
                visibleState = transitionState,
                enter = fadeIn(tween(durationMillis = durationShowMs, delayMillis = startDelay), initialAlpha = 0f) +
                        slideInVertically(
                            animationSpec = tween(durationMillis = durationMs, delayMillis = 650)
                        ) { with(density) { 30.dp.roundToPx() } }
            ) {
                Image(
                    painter = painterResource(part),
                    contentDescription = null,
                )
            }
        }
    }
}

@Composable
fun AnimatedButterflyText(transitionState: MutableTransitionState<Boolean>) {
    val density = LocalDensity.current
    // Fades in from 650 to 1450 ms while sliding down from 10 dp above (the negative offset), so
    // the label moves opposite to the icon over the same 650 to 1350 ms window.
    AnimatedVisibility(
        visibleState = transitionState,
        enter = fadeIn(tween(durationMillis = 800, delayMillis = 650), initialAlpha = 0f) +
                slideInVertically(
                    animationSpec = tween(durationMillis = 700, delayMillis = 650)
                ) { -with(density) { 10.dp.roundToPx() } }
        ) {
        BasicText(
            text = "examplebrand",
            style = TextStyle.Default,
        )
    }
}
