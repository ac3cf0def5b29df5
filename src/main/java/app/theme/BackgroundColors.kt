package app.theme

import androidx.compose.ui.graphics.Color

/**
 * Instances with the same colors are equal; copy() replaces single roles.
 */
data class BackgroundColors(
    val primary: Color,
    val secondary: Color,
    val alert: Color,
    val error: Color,
    val success: Color,
    val bottomSheet: Color,
    val card: Color,
    val topBar: Color,
) {
    // A screen's page and the surface of its sections, as the call settings screen names them.
    fun screen(): Color = primary
    fun surface(): Color = card
    fun primary(): Color = primary

    /** A sheet's background. */
    val sheet: Color get() = bottomSheet
}
