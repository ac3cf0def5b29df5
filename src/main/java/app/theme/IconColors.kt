/*
 * Icon tints by role: primary, secondary, alert and error states.
 */
package app.theme

import androidx.compose.ui.graphics.Color

data class IconColors(
    val primary: Color,
    val secondary: Color,
    val alert: Color,
    val error: Color
)
