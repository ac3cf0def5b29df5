/*
 * Plays an entry animation for a logo built from four stacked image layers and a text element, all
 * driven by one shared MutableTransitionState. The state starts false with target true, so every
 * AnimatedVisibility begins entering on first composition. Icon layers fade in one after another
 * and slide up from 30dp below, while the text slides down from 10dp above. Once the transition
 * settles at true, the caller's onFinished runs after a short pause.
 */
package com.elnorel.elnorel.feature.splash.components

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
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.elnorel.elnorel.R
import feature.splash.singletons.AnimatedButterflyLogoSingletons
import kotlinx.coroutines.delay

@Composable
fun AnimatedButterflyIcon(transitionState: MutableTransitionState<Boolean>) {
    val drawableParts = listOf(
        R.drawable.butterfly_logo_part_1,
        R.drawable.butterfly_logo_part_2,
        R.drawable.butterfly_logo_part_3,
        R.drawable.butterfly_logo_part_4,
    )
    val density = LocalDensity.current
    // Box centers every layer on the same spot, so the parts overlap into a single image.
    Box(contentAlignment = Alignment.Center) {
        // The index staggers each fade by 150ms: index 0 starts at 0ms and index 3 at 450ms, so
        // the last fade ends at 1450ms.
        drawableParts.forEachIndexed { index, drawable ->
            AnimatedVisibility(
                visibleState = transitionState,
                enter = fadeIn(
                    animationSpec = tween(
                        durationMillis = 1000,
                        delayMillis = index * 150
                    ),
                    initialAlpha = 0f
                ) + slideInVertically(
                    animationSpec = tween(700, 650)
                ) { with(density) { 30.dp.roundToPx() } }
            ) {
                Image(
                    painter = painterResource(drawable),
                    contentDescription = null // todo A11y
                )
            }
        }
    }
}

/**
 * todo remove hardcoded values
 */
@Composable
fun AnimatedButterflyLogo(
    modifier: Modifier = Modifier,
    onFinished: () -> Unit = {},
) {
    // Current is false and target is true, so entering starts at once; remember keeps this same
    // state across recompositions.
    val transitionState = remember { MutableTransitionState(false).apply { targetState = true } }
    // Keyed on currentState, so the effect restarts when the animation settles; the first run sees
    // false and does nothing.
    LaunchedEffect(transitionState.currentState) {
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
        AnimatedButterflyIcon(transitionState)
        Spacer(modifier = Modifier.height(6.dp))
        AnimatedButterflyText(transitionState = transitionState)
    }
}

@Composable
fun AnimatedButterflyText(transitionState: MutableTransitionState<Boolean>) {
    val density = LocalDensity.current
    // The negative offset starts the text 10dp above its place, the opposite direction from the
    // icon layers.
    AnimatedVisibility(
        visibleState = transitionState,
        enter = fadeIn(
            animationSpec = tween(800, 650),
            initialAlpha = 0f
        ) + slideInVertically(
            animationSpec = tween(700, 650)
        ) { with(density) { -10.dp.roundToPx() } }
    ) {
        // This AnimatedVisibilityScope is passed to logoTextLambda, which supplies the text
        // content.
        AnimatedButterflyLogoSingletons.logoTextLambda(this)
    }
}
