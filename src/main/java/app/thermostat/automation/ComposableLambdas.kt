/*
 * Composable lambdas: an empty content slot and a sample schedule with fixed hold type, times and
 * time zone, drawn inside a themed Surface.
 */
package app.thermostat.automation

import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import app.theme.ButterflyThemeAccessor
import com.elnorel.elnorel.model.domain.ThermostatHoldType
import java.time.LocalTime

/**
 * No-op composable for slots that take content but should draw nothing.
 */
internal val emptyContent: @Composable () -> Unit = {}

// Sample schedule shown inside the themed surface below.
private val scheduleContent: @Composable () -> Unit = {
    AutomationScheduleContent(
        holdType = ThermostatHoldType.NO_HOLD,
        holdUntilTime = LocalTime.of(14, 30),
        nextChangeTime = LocalTime.of(18, 0),
        isAutomationEnabled = true,
        thermostatTimeZone = "America/New_York",
        onClickSave = { _, _ -> },
        onClickManageAutomations = {},
        onDismissRequest = {},
    )
}

/**
 * Hands scheduleContent to Surface as its content, so the sample draws over the theme's surface
 * color.
 */
private val surfaceContent: @Composable () -> Unit = {
    Surface(color = ButterflyThemeAccessor.colors.surface, content = scheduleContent)
}
