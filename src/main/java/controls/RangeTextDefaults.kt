package controls

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.sp
import designsystem.TextPrimary

/**
 * The two temperatures in the centre of the range ring: whole Fahrenheit degrees take the large
 * size, Celsius with its decimal the small one; the end not being edited is dimmed.
 */
object RangeTextDefaults {
    val largeFontSize: TextUnit = 56.sp
    val smallFontSize: TextUnit = 44.sp
    val inactiveColor: Color = TextPrimary.copy(alpha = 0.6f)
}
