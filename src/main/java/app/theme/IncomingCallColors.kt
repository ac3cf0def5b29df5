/*
 * Holds the incoming-call screen colours, including a separate disabled button background.
 */
package app.theme

import androidx.compose.ui.graphics.Color

data class IncomingCallColors(
    val background: Color,
    val text: Color,
    val buttonBackground: Color,
    val buttonBackgroundDisabled: Color,
    val buttonText: Color
)
