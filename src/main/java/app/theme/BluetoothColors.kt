/*
 * Pairs the colors for a Bluetooth control's enabled and disabled states.
 */
package app.theme

import androidx.compose.ui.graphics.Color

data class BluetoothColors(
    val enabled: Color,
    val disabled: Color,
)
