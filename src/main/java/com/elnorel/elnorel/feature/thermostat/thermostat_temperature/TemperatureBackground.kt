/*
 * Paints an animated backdrop of blurred, rounded six-point blobs on white, tinted by a palette
 * picked from the thermostat state. A state change swaps the palette, and each blob colour
 * crossfades to it over 800 ms. A single phase value loops from 0 to TWO_PI every 25 seconds. On
 * each frame, drawBlobs reads that phase to orbit every blob centre around the canvas centre, and
 * drawBlob rebuilds each outline in a reused Path and vertex array. The blurred box is measured
 * larger than its slot and shifted up-left, so it still fills the parent's space.
 */
package com.elnorel.elnorel.feature.thermostat.thermostat_temperature

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.blur
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.layout.Placeable
import androidx.compose.ui.layout.layout
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp
import kotlin.math.cos
import kotlin.math.sin

@Composable
fun TemperatureBackground(
    modifier: Modifier = Modifier,
    state: TemperatureState
) {
    // Recomputed only when state changes; the palette needs at least four colours, since indexes 0
    // to 3 are read below.
    val palette = remember(state) {
        when (state) {
            TemperatureState.HEATING -> ThermostatColorPalettes.coolPalette
            TemperatureState.COOLING -> ThermostatColorPalettes.warmPalette
            TemperatureState.OFF -> ThermostatColorPalettes.neutralPalette
            TemperatureState.AUTO -> ThermostatColorPalettes.mildPalette
            TemperatureState.AT_TEMP -> ThermostatColorPalettes.alertPalette
        }
    }

    // Each colour animates on its own toward its palette entry.
    val blob1Color by animateColorAsState(palette[0], tween(800), label = "blobColor0")
    val blob2Color by animateColorAsState(palette[1], tween(800), label = "blobColor1")
    val blob3Color by animateColorAsState(palette[2], tween(800), label = "blobColor2")
    val blob4Color by animateColorAsState(palette[3], tween(800), label = "blobColor3")

    // Rebuilt on every frame of a crossfade, which in turn rebuilds blobConfigs.
    val currentColors = remember(blob1Color, blob2Color, blob3Color, blob4Color) {
        listOf(blob1Color, blob2Color, blob3Color, blob4Color)
    }

    // Phase is in radians and is remembered, so it survives recomposition.
    val phase = remember { Animatable(0f) }

    // Launch infinite animation
    LaunchedEffect(Unit) {
        // This call never returns while composed, and Restart jumps back to 0 after each 25-second
        // cycle.
        phase.animateTo(
            targetValue = ThermostatTemperatureConstants.TWO_PI,
            animationSpec = infiniteRepeatable(
                animation = tween(25000, easing = LinearEasing),
                repeatMode = RepeatMode.Restart
            )
        )
    }

    val density = LocalDensity.current
    val blobSizePx = with(density) { 700.dp.toPx() }

    // Configs index currentColors and DIAGONAL_ANGLES by scale-factor position, and drawBlobs
    // indexes the four cached paths the same way.
    val blobConfigs = remember(blobSizePx, currentColors) {
        ThermostatTemperatureConstants.SCALE_FACTORS.mapIndexed { i, f ->
            BlobConfig(
                size = blobSizePx * f,
                color = currentColors[i],
                initialAngle = ThermostatTemperatureConstants.DIAGONAL_ANGLES[i]
            )
        }
    }

    // Reused every frame to avoid allocating new paths and arrays while animating.
    val cachedPaths = remember { List(4) { Path() } }
    val cachedVertices = remember {
        List(4) { Array(6) { Offset.Zero } }
    }

    Box(
        modifier = modifier
            .fillMaxSize()
            .background(Color.White)
    ) {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .blurredLayout()
                .blur(400.dp)
        ) {
            // phase.value is read inside the draw lambda, so each animation frame invalidates
            // drawing, not recomposition.
            Canvas(modifier = Modifier.fillMaxSize()) {
                drawBlobs(
                    phase = phase,
                    blobConfigs = blobConfigs,
                    cachedPaths = cachedPaths,
                    cachedVertices = cachedVertices,
                )
            }
        }
    }
}

private fun DrawScope.drawBlobs(
    phase: Animatable<Float, AnimationVector1D>,
    blobConfigs: List<BlobConfig>,
    cachedPaths: List<Path>,
    cachedVertices: List<Array<Offset>>,
) {
    val w = size.width
    val h = size.height
    val sx = w / ThermostatTemperatureConstants.BASE_SCALE
    val sy = h / ThermostatTemperatureConstants.BASE_SCALE
    val cx = w * 0.5f
    val cy = h * 0.5f

    val uniformScale = minOf(sx, sy)
    // Since uniformScale times BASE_SCALE equals min(w, h), this is 0.6 of the shorter side; a
    // 1080 by 2400 canvas gives an orbit radius of 648 px.
    val radius = 0.6f * uniformScale * ThermostatTemperatureConstants.BASE_SCALE
    val t = phase.value

    blobConfigs.forEachIndexed { i, config ->
        val angle = config.initialAngle + t
        val centerX = cx + radius * cos(angle)
        val centerY = cy + radius * sin(angle)

        drawBlob(
            path = cachedPaths[i],
            verts = cachedVertices[i],
            cx = centerX.toFloat(),
            cy = centerY.toFloat(),
            radius = 0.5f * config.size,
            color = config.color
        )
    }
}

private fun DrawScope.drawBlob(
    path: Path,
    verts: Array<Offset>,
    cx: Float,
    cy: Float,
    radius: Float,
    color: Color
) {
    // Clears the previous frame's segments from the reused path.
    path.reset()

    val angleStep = ThermostatTemperatureConstants.ANGLE_STEP
    for (i in 0 until 6) {
        // The wobble factors repeat every WOBBLE_COUNT vertices, varying each vertex's distance
        // from the centre.
        val r = radius * ThermostatTemperatureConstants.WOBBLE_FACTORS[i % ThermostatTemperatureConstants.WOBBLE_COUNT]
        val a = angleStep * i
        verts[i] = Offset(
            cx + r * cos(a),
            cy + r * sin(a)
        )
    }

    path.moveTo(verts[0].x, verts[0].y)

    // Each segment runs from vertex i to i+1. The first control point lies 60% of the way toward
    // p1, and the second sits on the far side of p1, pointing away from p2.
    for (i in 0 until 6) {
        // The modulo wraps the indexes, so the last segment ends back at vertex 0.
        val i1 = (i + 1) % 6
        val i2 = (i + 2) % 6

        val p0 = verts[i]
        val p1 = verts[i1]
        val p2 = verts[i2]

        val cp1x = p0.x + (p1.x - p0.x) * 0.6f
        val cp1y = p0.y + (p1.y - p0.y) * 0.6f
        val cp2x = p1.x - (p2.x - p1.x) * 0.6f
        val cp2y = p1.y - (p2.y - p1.y) * 0.6f

        path.cubicTo(cp1x, cp1y, cp2x, cp2y, p1.x, p1.y)
    }
    path.close()

    drawPath(path = path, color = color)
}

private fun Modifier.blurredLayout(): Modifier = layout { measurable, constraints ->
    val pad = (0.4f * constraints.maxWidth).toInt()
    val p = measurable.measure(
        constraints.copy(
            maxWidth = constraints.maxWidth + 2 * pad,
            maxHeight = constraints.maxHeight + 2 * pad
        )
    )
    // Reports the original size, and the child is offset by -pad so the enlarged content stays
    // centred.
    layout(constraints.maxWidth, constraints.maxHeight) {
        placeBlurredLayout(p, pad)
    }
}

private fun Placeable.PlacementScope.placeBlurredLayout(p: Placeable, pad: Int) {
    p.place(-pad, -pad)
}
