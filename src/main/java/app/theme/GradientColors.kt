package app.theme

import androidx.compose.ui.graphics.Color

/**
 * The stops of the theme's gradient, first to last.
 */
data class GradientColors(val colors: List<Color>)
