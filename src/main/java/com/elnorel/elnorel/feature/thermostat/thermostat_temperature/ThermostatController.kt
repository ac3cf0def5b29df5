/*
 * Draws a circular thermostat dial in Compose in two forms: a heat/cool range dial with two
 * thumbs, and a single-setpoint dial whose colour and label follow a ThermostatControllerMode.
 * Both turn a temperature into a fraction of a 270 degree arc between minTemp and maxTemp and draw
 * that arc on a Canvas. Drags on the ring go back through angleFromTouch, angleToFraction and
 * roundTemperature before the new temperature reaches the caller. Neither composable stores the
 * temperature: a drag only reports a value, and the ring moves once the caller passes the new
 * temperature back in. The same centre and radius formula is used for hit-testing and for drawing,
 * so touches line up with what is drawn only while these stay identical.
 */
package com.elnorel.elnorel.feature.thermostat.thermostat_temperature

import androidx.compose.foundation.background
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Add
import androidx.compose.material.icons.rounded.Remove
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.unit.toSize
import com.elnorel.elnorel.R
import com.elnorel.elnorel.model.domain.TemperatureUnit
import app.ui.button.BmxSecondaryIconButton as SecondaryIconButton
import controls.RangeConstraints
import controls.RangeTextDefaults
import designsystem.AppTheme
import designsystem.TextPrimary
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.roundToInt
import kotlin.math.sin
import kotlin.math.sqrt
import app.bmx.isFahrenheit

// The ring spans 270 degrees, starting at 135 degrees (clockwise).

// Squared distance (80 px) within which a touch grabs a thumb.
private const val THUMB_HIT_DISTANCE_SQUARED = 6400f

/**
 * Range dial. onDragStart picks which end a drag moves through dragStartRangeEnd. onDrag moves
 * that end and reports both rounded temperatures. A tap near a thumb only changes the active end.
 * activeRangeEnd only colours the centre numbers; the end being dragged is held separately in
 * activeLowHigh.
 */
@Composable
fun ThermostatController(
    low: Float,
    high: Float,
    minTemp: Float,
    maxTemp: Float,
    temperatureUnit: TemperatureUnit,
    onChangeTemperatureRange: (Float, Float) -> Unit,
    activeRangeEnd: ThermostatAutoRangeEnd,
    onActiveRangeEndChange: (ThermostatAutoRangeEnd) -> Unit,
    onClickIncrease: () -> Unit,
    onClickDecrease: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true
) {
    val trackColor = AppTheme.colors.ringTrack
    val heatColor = AppTheme.colors.swatch52
    val coolColor = AppTheme.colors.swatch71

    // The drag detector restarts only when the limits or the unit change and keeps its lambdas
    // until then, so it reaches the latest callbacks through updated state.
    val currentOnActiveRangeEndChange by rememberUpdatedState(onActiveRangeEndChange)
    val currentOnChangeTemperatureRange by rememberUpdatedState(onChangeTemperatureRange)
    // Set on drag start and cleared on drag end. While it is null, onDrag ignores movement, so
    // only a drag that passed through onDragStart changes temperatures. It does not follow
    // activeRangeEnd, which the caller owns.
    var activeLowHigh by remember { mutableStateOf<ThermostatAutoRangeEnd?>(null) }
    // Position of low along the arc, clamped to 0..1. For example, low 68 with limits 50..90 gives
    // 18 / 40 = 0.45, and a low below 50 gives 0.
    val lowFraction = remember(low, minTemp, maxTemp) {
        ((low - minTemp) / (maxTemp - minTemp)).coerceIn(0f, 1f)
    }
    val highFraction = remember(high, minTemp, maxTemp) {
        ((high - minTemp) / (maxTemp - minTemp)).coerceIn(0f, 1f)
    }

    // Drag handlers read these state values rather than the captured fractions, so the drag block
    // sees current positions. They are reset whenever the incoming fractions change.
    var lowSweepVal by remember { mutableStateOf(lowFraction) }
    var highSweepVal by remember { mutableStateOf(highFraction) }
    // Keyed on both fractions, so any new low or high from the caller overwrites the mirrors the
    // drag block reads. This is the only place they change, because onDrag reports values instead
    // of writing them.
    LaunchedEffect(key1 = lowFraction, key2 = highFraction) {
        lowSweepVal = lowFraction
        highSweepVal = highFraction
    }

    // aspectRatio keeps the box square, and the padding shrinks the Canvas inside the translucent
    // circle, so the ring is drawn inside the background disc.
    Box(
        modifier = modifier
            .wrapContentSize()
            .aspectRatio(1f)
            .background(Color(0x88FFFFFF), CircleShape) // Circle background
            .padding(AppTheme.dimens.spacing.circleInset), // Padding for the track ring
        contentAlignment = Alignment.Center
    ) {
        // Drag and tap detectors are attached only when enabled. When disabled, the plain Modifier
        // leaves the ring without any touch handling.
        Canvas(
            modifier = Modifier
                .fillMaxSize()
                .then(
                    if (enabled) {
                        Modifier
                            .pointerInput(minTemp, maxTemp, temperatureUnit) {
                                detectDragGestures(
                                    onDragStart = { offset ->
                                        val selectedEnd = dragStartRangeEnd(
                                            touchPosition = offset,
                                            size = this.size.toSize(),
                                            lowFraction = lowSweepVal,
                                            highFraction = highSweepVal
                                        )
                                        activeLowHigh = selectedEnd
                                        currentOnActiveRangeEndChange(selectedEnd)
                                    },
                                    onDragEnd = {
                                        activeLowHigh = null
                                    },
                                    onDrag = { change, _ ->
                                        angleFromTouch(change.position, this.size.toSize())
                                            ?.takeIf { activeLowHigh != null }
                                            ?.let { angle ->
                                                // Snap to the end of the arc when close to it
                                                val fraction = if (angleToFraction(angle) >= 0.99f) {
                                                    // When angleToFraction reaches 0.99 or more (an arc
                                                    // angle of at least 267.3 degrees), the end is set
                                                    // to exactly 1 so the top of the range can be
                                                    // reached.
                                                    1f
                                                } else {
                                                    angleToFraction(angle).coerceIn(0f, 1f)
                                                }
                                                // HEAT moves the low end and keeps the current high.
                                                // Any other end moves the high end and keeps the
                                                // current low.
                                                val isHeat = activeLowHigh == ThermostatAutoRangeEnd.HEAT
                                                val currentLow = lowSweepVal
                                                val currentHigh = highSweepVal
                                                // RangeConstraints.adjust receives the candidate
                                                // fractions, the limits and which end moves. Its
                                                // result is taken as the low and high fractions to
                                                // report.
                                                val (adjustedLow, adjustedHigh) = RangeConstraints.adjust(
                                                    if (isHeat) fraction else currentLow,
                                                    if (isHeat) currentHigh else fraction,
                                                    minTemp,
                                                    maxTemp,
                                                    isHeat
                                                )
                                                // Fractions become temperatures again as fraction *
                                                // span + minTemp before rounding. For example, 0.5
                                                // with limits 50..90 gives 70; in Celsius the value
                                                // is then rounded to the nearest half degree.
                                                val span = maxTemp - minTemp
                                                currentOnChangeTemperatureRange(
                                                    roundTemperature(adjustedLow.toFloat() * span + minTemp, temperatureUnit),
                                                    roundTemperature(minTemp + adjustedHigh.toFloat() * span, temperatureUnit)
                                                )
                                            }
                                    }
                                )
                            }
                            .pointerInput(lowFraction, highFraction, currentOnActiveRangeEndChange) {
                                // This block captures lowFraction and highFraction directly, so it
                                // is keyed on them and restarts whenever either changes. A tap
                                // away from both thumbs yields null and changes nothing.
                                detectTapGestures { tapOffset ->
                                    val selectedEnd = tapRangeEnd(
                                        touchPosition = tapOffset,
                                        size = this.size.toSize(),
                                        lowFraction = lowFraction,
                                        highFraction = highFraction
                                    )
                                    if (selectedEnd != null) {
                                        currentOnActiveRangeEndChange(selectedEnd)
                                    }
                                }
                            }
                    } else {
                        Modifier
                    }
                )
        ) {
            // Drawing reads the fractions from the parameters, not the drag mirrors, so the arc
            // and thumbs move only after the caller passes back a new low and high.
            drawThermostatRing(
                trackColor = trackColor,
                enabled = enabled,
                lowFraction = lowFraction,
                highFraction = highFraction,
                heatColor = heatColor,
                coolColor = coolColor
            )
        }

        // Center Text
        Box(
            modifier = Modifier.align(Alignment.Center),
            contentAlignment = Alignment.Center
        ) {
            if (enabled) {
                // Fahrenheit shows whole numbers and uses RangeTextDefaults.largeFontSize. Celsius
                // carries one decimal and uses smallFontSize.
                val fontSize = if (temperatureUnit.isFahrenheit()) {
                    RangeTextDefaults.largeFontSize
                } else {
                    RangeTextDefaults.smallFontSize
                }
                Row(
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // Tapping either number selects that end through the callback passed in; this
                    // lambda is rebuilt on recomposition, so it sees the current callback. The
                    // active end gets its heat or cool colour and bold weight, and the other end
                    // uses the inactive colour.
                    Text(
                        text = formatTemperature(low, temperatureUnit),
                        modifier = Modifier
                            .clickable {
                                onActiveRangeEndChange(ThermostatAutoRangeEnd.HEAT)
                            },
                        color = if (activeRangeEnd == ThermostatAutoRangeEnd.HEAT) heatColor else RangeTextDefaults.inactiveColor,
                        fontSize = fontSize,
                        fontWeight = if (activeRangeEnd == ThermostatAutoRangeEnd.HEAT) FontWeight.Bold else FontWeight.Medium,
                        textAlign = TextAlign.Center,
                    )

                    Text(
                        text = " - ",
                        color = TextPrimary,
                        fontSize = fontSize,
                        fontWeight = FontWeight.Medium,
                        textAlign = TextAlign.Center,
                    )

                    Text(
                        text = formatTemperature(high, temperatureUnit),
                        modifier = Modifier
                            .clickable {
                                onActiveRangeEndChange(ThermostatAutoRangeEnd.COOL)
                            },
                        color = if (activeRangeEnd != ThermostatAutoRangeEnd.COOL) RangeTextDefaults.inactiveColor else coolColor,
                        fontSize = fontSize,
                        fontWeight = if (activeRangeEnd == ThermostatAutoRangeEnd.COOL) FontWeight.Bold else FontWeight.Medium,
                        textAlign = TextAlign.Center
                    )
                }

                // Place the label above the temperatures
                val labelFontSize = 16.sp
                // Negative y offset equal to half the numbers' font size plus labelGap plus half
                // the 16sp label size. It lifts the label from the shared centre far enough that
                // the two texts do not overlap.
                val labelOffset = with(LocalDensity.current) {
                    (-(fontSize.toPx() / 2f + AppTheme.dimens.spacing.labelGap.toPx() + labelFontSize.toPx() / 2f)).toDp()
                }
                Text(
                    text = stringResource(R.string.auto_between),
                    modifier = Modifier.offset(y = labelOffset),
                    color = TextPrimary,
                    textAlign = TextAlign.Center,
                    style = AppTheme.typography.caption
                )
            } else {
                // Disabled state: a placeholder and the offline label replace the numbers, the
                // ring draws only its track, and both buttons below are disabled.
                Text(
                    text = "--",
                    color = TextPrimary,
                    fontSize = 85.sp,
                    fontWeight = FontWeight.Medium,
                    textAlign = TextAlign.Center
                )

                // Same offset formula with fixed values: the 85sp placeholder, a 4dp gap and the
                // 16sp label. At density 2 and font scale 1 this gives -(85 + 8 + 16) = -109 px,
                // about -54.5 dp.
                val labelOffset = with(LocalDensity.current) {
                    (-(85.sp.toPx() / 2f + 4.dp.toPx() + 16.sp.toPx() / 2f)).toDp()
                }
                Text(
                    text = stringResource(R.string.offline),
                    modifier = Modifier.offset(y = labelOffset),
                    color = TextPrimary,
                    textAlign = TextAlign.Center,
                    style = AppTheme.typography.caption
                )
            }
        }

        val buttonModifier = Modifier.size(48.dp)
        // Minus and plus buttons sit at the bottom centre, where the arc leaves its gap. They only
        // forward clicks to the caller and share the enabled flag.
        Row(
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .padding(bottom = AppTheme.dimens.spacing.bottomInset),
            horizontalArrangement = Arrangement.spacedBy(AppTheme.dimens.spacing.buttonSpacing)
        ) {
            SecondaryIconButton(
                onClick = onClickDecrease,
                icon = Icons.Rounded.Remove,
                contentDescription = stringResource(R.string.decrease_temperature),
                modifier = buttonModifier,
                enabled = enabled,
            )
            SecondaryIconButton(
                onClick = onClickIncrease,
                icon = Icons.Rounded.Add,
                contentDescription = stringResource(R.string.increase_temperature),
                modifier = buttonModifier,
                enabled = enabled,
            )
        }
    }
}

/**
 * Single-setpoint dial. mode picks the arc colour and the label above the number. OFF and OFFLINE
 * hide the number and the progress arc and disable the buttons. Any drag on the ring band reports
 * a new setpoint; unlike the range dial, this detector is attached in every mode.
 */
@Composable
fun ThermostatController(
    currentTemp: Float,
    minTemp: Float,
    maxTemp: Float,
    mode: ThermostatControllerMode,
    temperatureUnit: TemperatureUnit,
    onChangeTemperature: (Float) -> Unit,
    onClickIncrease: () -> Unit,
    onClickDecrease: () -> Unit,

    modifier: Modifier = Modifier
) {
    val trackColor = AppTheme.colors.ringTrack
    // Heating modes use the heat swatch, cooling modes use the cool swatch, and every other mode
    // uses a fixed grey.
    val progressColor = when (mode) {
        ThermostatControllerMode.HEATING_TO, ThermostatControllerMode.HEAT_SET_TO -> AppTheme.colors.swatch52
        ThermostatControllerMode.COOLING_TO, ThermostatControllerMode.COOLING_SET_TO -> AppTheme.colors.swatch71
        else -> Color(0xFF888888)
    }

    // For example, currentTemp 21 with limits 10..30 gives 11 / 20 = 0.55.
    val fraction = remember(currentTemp, minTemp, maxTemp) {
        ((currentTemp - minTemp) / (maxTemp - minTemp)).coerceIn(0f, 1f)
    }
    // The drag detector restarts only when the limits or the unit change, so it reaches the latest
    // callback through updated state.
    val currentOnChangeTemperature by rememberUpdatedState(onChangeTemperature)

    Box(
        modifier = modifier
            .wrapContentSize()
            .aspectRatio(1f) // Ensure it's a square for a circular controller
            .background(Color(0x88FFFFFF), CircleShape) // Circle background
            .padding(AppTheme.dimens.spacing.circleInset),
        contentAlignment = Alignment.Center
    ) {
        Canvas(
            modifier = Modifier
                .fillMaxSize()
                .pointerInput(minTemp, maxTemp, temperatureUnit) {
                    // There is no start or end handling. Each drag event on the ring band is
                    // converted on its own, and events in the gap or off the ring are dropped.
                    detectDragGestures { change, _ ->

                        val touchPosition = change.position

                        val angle = angleFromTouch(touchPosition, this.size.toSize())

                        if (angle != null) {
                            val touchFraction = angleToFraction(angle)
                            // Snap to the end of the arc when close to it
                            val clampedFraction = if (touchFraction >= 0.99f) 1f else touchFraction.coerceIn(0f, 1f)

                            // For example, fraction 0.5 with limits 16..30 gives 23.
                            val t = clampedFraction * (maxTemp - minTemp) + minTemp
                            // Rounding happens before the clamp, so a rounded value that passes a
                            // limit is pulled back. For example, in Fahrenheit with maxTemp 89.6,
                            // fraction 1 rounds to 90 and is reported as 89.6.
                            currentOnChangeTemperature(roundTemperature(t, temperatureUnit).coerceIn(minTemp, maxTemp))
                        }
                    }
                }
        ) {
            drawModeRing(trackColor, mode, fraction, progressColor)
        }

        // When the resolved text for mode.stringRes is empty, no label is drawn above the number.
        val label = stringResource(mode.stringRes)
        // Shared by the number text and both buttons; drawModeRing checks the same two modes to
        // skip the progress arc.
        val isOffMode = mode == ThermostatControllerMode.OFF || mode == ThermostatControllerMode.OFFLINE

        // Center Text
        Box(
            modifier = Modifier.align(Alignment.Center),
            contentAlignment = Alignment.Center
        ) {
            // Shows the caller's currentTemp through formatTemperature; the off modes show a
            // placeholder instead.
            Text(
                text = if (isOffMode) "--" else formatTemperature(currentTemp, temperatureUnit),
                color = TextPrimary,
                fontSize = 85.sp,
                fontWeight = FontWeight.Medium,
                textAlign = TextAlign.Center
            )

            if (label.isNotEmpty()) {
                // Place the mode label above the temperature
                val labelOffset = with(LocalDensity.current) {
                    (-(85.sp.toPx() / 2f + 4.dp.toPx() + 16.sp.toPx() / 2f)).toDp()
                }
                Text(
                    text = label,
                    modifier = Modifier.offset(y = labelOffset),
                    color = TextPrimary,
                    textAlign = TextAlign.Center,
                    style = AppTheme.typography.caption
                )
            }
        }

        val buttonModifier = Modifier.size(48.dp)
        Row(
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .padding(bottom = AppTheme.dimens.spacing.bottomInset),
            horizontalArrangement = Arrangement.spacedBy(AppTheme.dimens.spacing.buttonSpacing)
        ) {
            SecondaryIconButton(
                onClick = onClickDecrease,
                icon = Icons.Rounded.Remove,
                contentDescription = stringResource(R.string.decrease_temperature),
                modifier = buttonModifier,
                enabled = !isOffMode,
            )
            SecondaryIconButton(
                onClick = onClickIncrease,
                icon = Icons.Rounded.Add,
                contentDescription = stringResource(R.string.increase_temperature),
                modifier = buttonModifier,
                enabled = !isOffMode,
            )
        }
    }
}

/**
 * Fahrenheit is truncated, not rounded, so 72.9 shows as "72". Celsius keeps one decimal, so 21.5
 * shows as "21.5". Values from roundTemperature are whole or half degrees, so truncation only
 * affects unrounded input.
 */
private fun formatTemperature(value: Float, unit: TemperatureUnit): String {
    return when (unit) {
        TemperatureUnit.FAHRENHEIT -> value.toInt().toString()
        TemperatureUnit.CELSIUS -> "%.1f".format(value)
    }
}

/**
 * Fahrenheit rounds to whole degrees. Celsius rounds to the nearest half by doubling, rounding and
 * halving: 21.3 becomes 42.6, then 43, then 21.5. roundToInt rounds halves up, so 21.25 also gives
 * 21.5.
 */
private fun roundTemperature(value: Float, unit: TemperatureUnit): Float {
    return when (unit) {
        TemperatureUnit.FAHRENHEIT -> value.roundToInt().toFloat()
        TemperatureUnit.CELSIUS -> (value * 2f).roundToInt() / 2f
    }
}

/**
 * Converts a touch to an angle along the arc from its start, 0 to 270, or returns null when the
 * touch is off the ring or in the open gap at the bottom. Angles follow screen coordinates with y
 * pointing down, so they grow clockwise.
 */
private fun angleFromTouch(touch: Offset, size: Size): Float? {
    val center = Offset(size.width / 2f, size.height / 2f)
    // Same 40 px inset as thumbDistances and both drawing functions. Changing it here alone would
    // misalign touches with the drawn ring.
    val radius = size.minDimension / 2f - 40f
    val dx = touch.x - center.x
    val dy = touch.y - center.y
    val distance = sqrt(dx * dx + dy * dy)

    // Ignore touches outside ring
    if (distance < radius - 50f || distance > radius + 50f) return null

    // atan2 returns -180..180, with 0 to the right of centre and 90 straight down. Negative
    // results are shifted into 0..360.
    val angle = Math.toDegrees(atan2(dy.toDouble(), dx.toDouble())).toFloat()
    val normalized = if (angle < 0) angle + 360f else angle

    // 135..360 maps to 0..225 and 0..45 maps to 225..270; the 45..135 wedge below centre is the
    // gap and gives null. A touch left of centre (180) gives 45, straight above (270) gives 135,
    // the middle, and right of centre (0) gives 225.
    return when {
        normalized in 135f..360f -> normalized - 135f
        normalized in 0f..45f -> normalized + 225f
        else -> null
    }
}

/**
 * For example, 135 gives 0.5 and 225 gives about 0.833.
 */
private fun angleToFraction(angle: Float): Float =
    // fraction from 0..1 along 270 degree sweep
    (angle / 270f).coerceIn(0f, 1f)

/**
 * Works in screen coordinates, so 135 degrees is lower left and 405 degrees, the end of the arc,
 * is lower right.
 */
private fun pointOnCircle(center: Offset, radius: Float, angleDegrees: Float): Offset {
    return Offset(
        center.x + cos(Math.toRadians(angleDegrees.toDouble())).toFloat() * radius,
        center.y + radius * sin(Math.toRadians(angleDegrees.toDouble())).toFloat()
    )
}

/**
 * Squared distance avoids a square root. Callers compare it with THUMB_HIT_DISTANCE_SQUARED and
 * with each other.
 */
private fun distanceSquared(first: Offset, second: Offset): Float {
    val dx = first.x - second.x
    val dy = first.y - second.y
    return dx * dx + dy * dy
}

// Squared distances from the touch to the low and high thumbs
private fun thumbDistances(
    touchPosition: Offset,
    size: Size,
    lowFraction: Float,
    highFraction: Float
): Pair<Float, Float> {
    val center = Offset(size.width / 2f, size.height / 2f)
    val radius = size.minDimension / 2f - 40f
    // Uses the same radius and the same fraction * 270 + 135 mapping as drawThermostatRing, so
    // distances are measured to the thumbs as drawn.
    val lowThumb = pointOnCircle(center, radius, lowFraction * 270f + 135f)
    val highThumb = pointOnCircle(center, radius, highFraction * 270f + 135f)
    return distanceSquared(touchPosition, lowThumb) to distanceSquared(touchPosition, highThumb)
}

/**
 * Picks the end a tap selects. A thumb within the hit distance wins; if both are within it, the
 * closer one wins and a tie goes to HEAT; otherwise the result is null.
 */
private fun tapRangeEnd(
    touchPosition: Offset,
    size: Size,
    lowFraction: Float,
    highFraction: Float
): ThermostatAutoRangeEnd? {
    val (lowDistance, highDistance) = thumbDistances(touchPosition, size, lowFraction, highFraction)
    val nearLow = lowDistance < THUMB_HIT_DISTANCE_SQUARED
    val nearHigh = highDistance < THUMB_HIT_DISTANCE_SQUARED
    return when {
        nearLow && nearHigh -> if (lowDistance <= highDistance) ThermostatAutoRangeEnd.HEAT else ThermostatAutoRangeEnd.COOL
        nearLow -> ThermostatAutoRangeEnd.HEAT
        nearHigh -> ThermostatAutoRangeEnd.COOL
        else -> null
    }
}

/**
 * Always returns an end, so a drag that starts anywhere has something to move. A thumb within the
 * hit distance that is strictly closer than the other wins; otherwise the touch is compared with
 * the midpoint of the range.
 */
private fun dragStartRangeEnd(
    touchPosition: Offset,
    size: Size,
    lowFraction: Float,
    highFraction: Float
): ThermostatAutoRangeEnd {
    val (lowDistance, highDistance) = thumbDistances(touchPosition, size, lowFraction, highFraction)
    // When both thumbs are equally close, neither test passes and the midpoint rule decides.
    if (lowDistance < THUMB_HIT_DISTANCE_SQUARED && lowDistance < highDistance) {
        return ThermostatAutoRangeEnd.HEAT
    }
    if (highDistance < THUMB_HIT_DISTANCE_SQUARED && highDistance < lowDistance) {
        return ThermostatAutoRangeEnd.COOL
    }
    // Not on a thumb: pick the end on the side of the range midpoint
    val angle = angleFromTouch(touchPosition, size)
    val closerToLow = if (angle != null) {
        // For example, with low 0.3 and high 0.7, a touch at fraction 0.4 picks HEAT. A touch
        // straight above the centre (0.5) picks COOL because the comparison is strict.
        angleToFraction(angle) < (lowFraction + highFraction) / 2f
    } else {
        // Touches off the ring band or in the gap have no angle, so they fall back to whichever
        // thumb is nearer, with a tie going to COOL.
        lowDistance < highDistance
    }
    return if (closerToLow) ThermostatAutoRangeEnd.HEAT else ThermostatAutoRangeEnd.COOL
}

// ---------- Drawing ----------

private fun DrawScope.drawThermostatRing(
    trackColor: Color,
    enabled: Boolean,
    lowFraction: Float,
    highFraction: Float,
    heatColor: Color,
    coolColor: Color
) {
    val center = Offset(size.width / 2f, size.height / 2f)
    val radius = size.minDimension / 2f - 40f
    // Ring width and thumb size are in dp and scale with density, while the 40 px radius inset
    // does not.
    val ringWidth = 18.dp.toPx()
    val thumbRadius = 20.dp.toPx()

    // Full background ring
    drawArc(
        color = trackColor,
        startAngle = 135f,
        sweepAngle = 270f,
        useCenter = false,
        topLeft = Offset(center.x - radius, center.y - radius),
        size = Size(2f * radius, 2f * radius),
        style = Stroke(width = ringWidth, cap = StrokeCap.Round)
    )

    if (enabled) {
        // The arc starts at the low thumb and sweeps (high - low) * 270 degrees. For example, 0.25
        // to 0.75 draws 135 degrees starting at 202.5.
        val lowAngle = lowFraction * 270f + 135f
        val lowThumb = pointOnCircle(center, radius, lowAngle)
        // The linear gradient runs along the straight line between the two thumbs, not along the
        // arc, so colours blend by screen position.
        val highThumb = pointOnCircle(center, radius, highFraction * 270f + 135f)

        // Low-to-high gradient arc
        drawArc(
            brush = Brush.linearGradient(
                colors = listOf(heatColor, coolColor),
                start = lowThumb,
                end = highThumb
            ),
            startAngle = lowAngle,
            sweepAngle = (highFraction - lowFraction) * 270f,
            useCenter = false,
            topLeft = Offset(center.x - radius, center.y - radius),
            size = Size(2f * radius, 2f * radius),
            style = Stroke(width = ringWidth, cap = StrokeCap.Round)
        )

        // Thumbs
        drawCircle(color = heatColor, radius = thumbRadius, center = lowThumb)
        // Thumbs are drawn after the arc so they sit on top of it.
        drawCircle(color = coolColor, radius = thumbRadius, center = highThumb)
    }
}


/**
 * Draws the full track first. For modes other than OFF and OFFLINE, it then draws a progress arc
 * from the arc start out to fraction, with a thumb at its end.
 */
private fun DrawScope.drawModeRing(
    trackColor: Color,
    mode: ThermostatControllerMode,
    fraction: Float,
    progressColor: Color
) {
    val center = Offset(size.width / 2f, size.height / 2f)
    val radius = size.minDimension / 2f - 40f
    val ringWidth = 18.dp.toPx()
    val thumbRadius = 20.dp.toPx()

    // Background ring
    drawArc(
        color = trackColor,
        startAngle = 135f,
        sweepAngle = 270f,
        useCenter = false,
        topLeft = Offset(center.x - radius, center.y - radius),
        size = Size(radius * 2f, radius * 2f),
        style = Stroke(width = ringWidth, cap = StrokeCap.Round)
    )

    if (mode != ThermostatControllerMode.OFF && mode != ThermostatControllerMode.OFFLINE) {
        // Progress arc from min to current temp
        val sweepToThumb = fraction * 270f
        drawArc(
            color = progressColor,
            startAngle = 135f,
            sweepAngle = sweepToThumb,
            useCenter = false,
            topLeft = Offset(center.x - radius, center.y - radius),
            size = Size(radius * 2f, radius * 2f),
            style = Stroke(width = ringWidth, cap = StrokeCap.Round)
        )

        // Thumb at the end of the progress arc
        val thumbRadians = Math.toRadians((sweepToThumb + 135f).toDouble())
        // Gives the same point pointOnCircle would return for sweepToThumb + 135. For example,
        // fraction 1 puts the thumb at 405 degrees, the lower-right end of the arc.
        drawCircle(
            color = progressColor,
            radius = thumbRadius,
            center = Offset(
                center.x + cos(thumbRadians).toFloat() * radius,
                center.y + radius * sin(thumbRadians).toFloat()
            )
        )
    }
}
