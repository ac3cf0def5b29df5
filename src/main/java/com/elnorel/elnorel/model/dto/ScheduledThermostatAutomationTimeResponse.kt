/*
 * Reports whether scheduled periods exist, with the next period start and default hold-until as
 * local clock times and a zone name.
 */
package com.elnorel.elnorel.model.dto

import java.time.LocalTime

data class ScheduledThermostatAutomationTimeResponse(
    val hasScheduledPeriods: Boolean,
    val nextScheduledPeriodStart: LocalTime?,
    val defaultHoldUntil: LocalTime?,
    val timeZone: String
)
