/*
 * Six elevation steps, level0 to level5, each given as a Dp value.
 */
package app.theme

import androidx.compose.ui.unit.Dp

data class ElevationDimensions(
    val level0: Dp,
    val level1: Dp,
    val level2: Dp,
    val level3: Dp,
    val level4: Dp,
    val level5: Dp,
)
