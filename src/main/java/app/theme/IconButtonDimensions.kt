/*
 * Holds two icon button sizes, a default and a small variant.
 */
package app.theme

import androidx.compose.ui.unit.Dp

data class IconButtonDimensions(
    val sizeDefault: Dp,
    val sizeSmall: Dp
)
