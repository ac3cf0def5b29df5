/*
 * Groups the colors used for screen and item backgrounds, text, icons, dividers and messages, so
 * they can be swapped as one value.
 */
package app.theme

import androidx.compose.ui.graphics.Color

data class SupportColors(
    val screenBackground: Color,
    val itemBackground: Color,
    val title: Color,
    val text: Color,
    val action: Color,
    val icons: Color,
    val divider: Color,
    val date: Color,
    val imgBorder :Color,
    val messageBackground :Color
)
