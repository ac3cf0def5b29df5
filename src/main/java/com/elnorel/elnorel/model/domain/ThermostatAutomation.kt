package com.elnorel.elnorel.model.domain

import androidx.annotation.StringRes
import com.elnorel.elnorel.R
import java.time.LocalTime

/** One automation of the thermostat schedule: the days it runs on and its steps through a day. */
data class ThermostatAutomation(
    val days: List<DayOfTheWeek>,
    val steps: List<Step>,
) {
    /** The periods of a day, in the order of the day. */
    enum class Period(@StringRes val stringRes: Int) {
        WAKE_UP(R.string.wake_up),
        LEAVE_HOME(R.string.leave_home),
        GET_HOME(R.string.get_home),
        GO_TO_SLEEP(R.string.go_to_sleep),
    }

    /** From [timeOfDay] on, the thermostat keeps between the set points in [mode]. */
    data class Step(
        val period: Period,
        val heatSetPoint: Double,
        val coolSetPoint: Double,
        val timeOfDay: LocalTime,
        val mode: ThermostatMode,
        val fanMode: ThermostatFanMode,
    )
}
