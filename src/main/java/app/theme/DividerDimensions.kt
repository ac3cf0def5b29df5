package app.theme

import androidx.compose.ui.unit.Dp

/**
 * Divider line thickness in Dp, grouped with the other theme dimensions.
 */
data class DividerDimensions(
    val thickness: Dp
) {
    /** A thin border: the divider's thickness. */
    val thin: Dp get() = thickness
}
