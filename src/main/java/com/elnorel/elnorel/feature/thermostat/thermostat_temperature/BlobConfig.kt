/*
 * Holds the size, color and starting angle that describe one blob.
 */
package com.elnorel.elnorel.feature.thermostat.thermostat_temperature

import androidx.compose.ui.graphics.Color

internal data class BlobConfig(
    val size: Float,
    val color: Color,
    val initialAngle: Float
)
