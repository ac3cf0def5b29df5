/*
 * Groups the three colors a themed checkbox draws: fill, outline, checkmark.
 */
package app.theme

import androidx.compose.ui.graphics.Color

data class CheckBoxColors(
    val background: Color,
    val border: Color,
    val checkmark: Color
)
