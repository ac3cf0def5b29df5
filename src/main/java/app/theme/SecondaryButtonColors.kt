package app.theme

import androidx.compose.ui.graphics.Color

/**
 * Colors of a secondary button in its enabled and disabled states.
 */
data class SecondaryButtonColors(
    val background: Color,
    val text: Color,
    val disabledBackground: Color,
    val disabledText: Color,
)
