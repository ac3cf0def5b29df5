/*
 * Holds the height that the theme's chip components use.
 */
package app.theme

import androidx.compose.ui.unit.Dp

data class ChipDimensions(
    val height: Dp
)
