package com.elnorel.elnorel.model.dto

import com.elnorel.elnorel.model.domain.ThermostatFanMode
import com.elnorel.elnorel.model.domain.ThermostatMode

/** The thermostat schedule as the thermostat service sends and takes it: a day's four periods. */
data class ThermostatAutomationRequest(val schedule: Schedule) {
    data class Schedule(
        val monday: Day?,
        val tuesday: Day?,
        val wednesday: Day?,
        val thursday: Day?,
        val friday: Day?,
        val saturday: Day?,
        val sunday: Day?,
    )

    data class Day(
        val wake: Period?,
        val away: Period?,
        val home: Period?,
        val sleep: Period?,
    )

    /** [startTime] is the time of day, "HH:mm". */
    data class Period(
        val isCancelled: Boolean,
        val coolSetpoint: Double,
        val heatSetpoint: Double,
        val startTime: String,
        val mode: ThermostatMode,
        val fanMode: ThermostatFanMode,
    )
}
