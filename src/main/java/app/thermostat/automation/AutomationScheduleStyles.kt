/*
 * Shared styling values: two text sizes and swatch11 at 45% opacity.
 */
package app.thermostat.automation

import androidx.compose.ui.unit.sp
import app.theme.swatch11

object AutomationScheduleStyles {
    val fontSize50 = 50.sp
    val fontSize65 = 65.sp
    val dimmedColor = swatch11.copy(alpha = .45f)
}
