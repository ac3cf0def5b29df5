package app.thermostat.automation

import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import app.theme.ButterflyThemeAccessor
import com.elnorel.elnorel.model.domain.ThermostatHoldType
import java.time.LocalTime

/**
 * Shared composable that draws nothing, for slots that take content but have none.
 */
internal val emptyContent: @Composable () -> Unit = {}

// Sample schedule shown inside the themed surface below.
private val scheduleContent: @Composable () -> Unit = {
    AutomationSchedule(
        holdType = ThermostatHoldType.NO_HOLD,
        currentTime = LocalTime.of(14, 30),
        nextPeriodStart = LocalTime.of(18, 0),
        isAutoEnabled = true,
        timeZone = "America/New_York",
        onToggleAutomation = { _, _ -> },
        onRenewAutomation = {},
        onCancelHold = {},
    )
}

/**
 * Puts the sample schedule on the theme's surface color instead of a bare background.
 */
private val surfaceContent: @Composable () -> Unit = {
    Surface(color = ButterflyThemeAccessor.colors.surface, content = scheduleContent)
}
