/*
 * Icon sizes as multiples of a default; large aliases x1_5.
 */
package app.theme

import androidx.compose.ui.unit.Dp

data class IconSizeDimensions(
    val default: Dp,
    val x0_5: Dp,
    val x0_75: Dp,
    val x1_5: Dp,
    val x2: Dp,
    val x4: Dp,
) {
    val large: Dp get() = x1_5
}
