package com.elnorel.elnorel.feature.thermostat.thermostat_temperature

import androidx.compose.ui.graphics.Color
import app.theme.swatch16
import app.theme.swatch33
import app.theme.swatch34
import app.theme.swatch4
import app.theme.swatch41
import app.theme.swatch50
import app.theme.swatch52
import app.theme.swatch53
import app.theme.swatch6
import app.theme.swatch60
import app.theme.swatch61
import app.theme.swatch62
import app.theme.swatch69
import app.theme.swatch7
import app.theme.swatch70
import app.theme.swatch8

/**
 * Five four-colour palettes of the temperature background. Callers receive the shared lists, so the
 * same instances are seen everywhere. (ThermostatColorPalettes.java is this object compiled to
 * Java; javac cannot build it.)
 */
internal object ThermostatColorPalettes {
    // The first and last entries are the same swatch.
    val coolPalette: List<Color> = listOf(swatch34, swatch16, swatch41, swatch34)
    val warmPalette: List<Color> = listOf(swatch61, swatch70, swatch60, swatch62)
    val neutralPalette: List<Color> = listOf(swatch7, swatch4, swatch8, swatch6)
    val mildPalette: List<Color> = listOf(swatch70, swatch33, swatch69, swatch16)
    // Swatch50 appears twice, so this palette has only three distinct colours.
    val alertPalette: List<Color> = listOf(swatch52, swatch50, swatch50, swatch53)
}
