/*
 * Names four base hue colors that the theme's palettes can reuse.
 */
package app.theme

import androidx.compose.ui.graphics.Color

data class CoreColors(
    val blue: Color,
    val orange: Color,
    val purple: Color,
    val red: Color
)
