/*
 * Groups the colors a text input draws for its parts.
 */
package app.theme

import androidx.compose.ui.graphics.Color

data class TextInputColors(
    val background: Color,
    val cursor: Color,
    val hint: Color,
    val icon: Color,
    val text: Color
)
