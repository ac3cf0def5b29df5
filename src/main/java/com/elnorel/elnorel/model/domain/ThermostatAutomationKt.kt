/*
 * Holds the per-unit default thermostat steps and converts between ThermostatAutomation lists and
 * the per-weekday ThermostatAutomationRequest schedule. The default* builders supply fixed
 * setpoints, times and modes, and nextDefaultPeriod uses them to pick a step for the first period
 * an automation still lacks. toAutomationRequest turns automations into one Day per weekday
 * through toRequestDay and toRequestPeriod. toAutomations goes the other way through
 * toRequestPeriods and toAutomationPeriod, then merges weekdays with equal step lists into shared
 * automations.
 */
package com.elnorel.elnorel.model.domain

import com.elnorel.elnorel.model.dto.ThermostatAutomationRequest
import java.time.LocalTime

/**
 * Starts with no days selected and a single wake-up step, so the caller must add days before it
 * applies anywhere.
 */
fun defaultAutomation(temperatureUnit: TemperatureUnit) = ThermostatAutomation(
    days = emptyList(),
    steps = listOf(defaultWakeUp(temperatureUnit))
)

/**
 * Celsius setpoints are the Fahrenheit ones converted and rounded to one decimal, e.g. 72°F → (72
 * − 32) × 5/9 ≈ 22.2.
 */
fun defaultGetHome(temperatureUnit: TemperatureUnit): ThermostatAutomation.Step {
    return when (temperatureUnit) {
        TemperatureUnit.FAHRENHEIT -> ThermostatAutomation.Step(
            period = ThermostatAutomation.Period.GET_HOME,
            heatSetPoint = 68.0,
            coolSetPoint = 72.0,
            timeOfDay = LocalTime.of(18, 0),
            mode = ThermostatMode.HEAT,
            fanMode = ThermostatFanMode.AUTO
        )
        TemperatureUnit.CELSIUS -> ThermostatAutomation.Step(
            period = ThermostatAutomation.Period.GET_HOME,
            heatSetPoint = 20.0,
            coolSetPoint = 22.2,
            timeOfDay = LocalTime.of(18, 0),
            mode = ThermostatMode.HEAT,
            fanMode = ThermostatFanMode.AUTO
        )
    }
}

fun defaultGoToSleep(temperatureUnit: TemperatureUnit): ThermostatAutomation.Step {
    return when (temperatureUnit) {
        TemperatureUnit.FAHRENHEIT -> ThermostatAutomation.Step(
            period = ThermostatAutomation.Period.GO_TO_SLEEP,
            heatSetPoint = 65.0,
            coolSetPoint = 72.0,
            timeOfDay = LocalTime.of(22, 0),
            mode = ThermostatMode.COOL,
            fanMode = ThermostatFanMode.AUTO
        )
        TemperatureUnit.CELSIUS -> ThermostatAutomation.Step(
            period = ThermostatAutomation.Period.GO_TO_SLEEP,
            heatSetPoint = 18.3,
            coolSetPoint = 22.2,
            timeOfDay = LocalTime.of(22, 0),
            mode = ThermostatMode.COOL,
            fanMode = ThermostatFanMode.AUTO
        )
    }
}

fun defaultLeaveHome(temperatureUnit: TemperatureUnit): ThermostatAutomation.Step {
    return when (temperatureUnit) {
        TemperatureUnit.FAHRENHEIT -> ThermostatAutomation.Step(
            period = ThermostatAutomation.Period.LEAVE_HOME,
            heatSetPoint = 65.0,
            coolSetPoint = 80.0,
            timeOfDay = LocalTime.of(8, 0),
            mode = ThermostatMode.AUTO,
            fanMode = ThermostatFanMode.AUTO
        )
        TemperatureUnit.CELSIUS -> ThermostatAutomation.Step(
            period = ThermostatAutomation.Period.LEAVE_HOME,
            heatSetPoint = 18.3,
            coolSetPoint = 26.7,
            timeOfDay = LocalTime.of(8, 0),
            mode = ThermostatMode.AUTO,
            fanMode = ThermostatFanMode.AUTO
        )
    }
}

fun defaultWakeUp(temperatureUnit: TemperatureUnit): ThermostatAutomation.Step {
    return when (temperatureUnit) {
        TemperatureUnit.FAHRENHEIT -> ThermostatAutomation.Step(
            period = ThermostatAutomation.Period.WAKE_UP,
            heatSetPoint = 72.0,
            coolSetPoint = 80.0,
            timeOfDay = LocalTime.of(6, 0),
            mode = ThermostatMode.HEAT,
            fanMode = ThermostatFanMode.AUTO
        )
        TemperatureUnit.CELSIUS -> ThermostatAutomation.Step(
            period = ThermostatAutomation.Period.WAKE_UP,
            heatSetPoint = 22.2,
            coolSetPoint = 26.7,
            timeOfDay = LocalTime.of(6, 0),
            mode = ThermostatMode.HEAT,
            fanMode = ThermostatFanMode.AUTO
        )
    }
}

/**
 * Returns a fresh default step and never changes steps; the caller decides whether to add it.
 */
fun ThermostatAutomation.nextDefaultPeriod(temperatureUnit: TemperatureUnit): ThermostatAutomation.Step {
    val allPeriods = ThermostatAutomation.Period.entries
    val usedPeriods = steps.map { it.period }.toSet()
    // maxOrNull compares Period by declaration order, not by timeOfDay, so "latest" means the
    // highest-declared period in use; with no steps the search starts after WAKE_UP.
    val lastUsed = steps.map { it.period }.maxOrNull() ?: ThermostatAutomation.Period.WAKE_UP

    // Search cyclically from the period after the latest used one for the first unused period
    val index = (allPeriods.indexOf(lastUsed) + 1) % allPeriods.size
    var specifiedPeriod: ThermostatAutomation.Period? = null
    // Walks every period once, wrapping past the end, so a gap before lastUsed is still found
    // after the later entries.
    for (i in allPeriods.indices) {
        val period = allPeriods[(index + i) % allPeriods.size]
        if (period !in usedPeriods) {
            specifiedPeriod = period
            break
        }
    }
    // Falls back when all periods are already used, giving the period right after lastUsed, which
    // duplicates an existing period. index is already below size, so the extra modulo does not
    // change it.
    specifiedPeriod = specifiedPeriod ?: allPeriods[index % allPeriods.size]
    // The when has to cover every Period, so adding a period needs a new default builder and
    // branch here.
    return when (specifiedPeriod) {
        ThermostatAutomation.Period.WAKE_UP -> defaultWakeUp(temperatureUnit)
        ThermostatAutomation.Period.LEAVE_HOME -> defaultLeaveHome(temperatureUnit)
        ThermostatAutomation.Period.GET_HOME -> defaultGetHome(temperatureUnit)
        ThermostatAutomation.Period.GO_TO_SLEEP -> defaultGoToSleep(temperatureUnit)
    }
}

/**
 * Keeps the first occurrence of each day or period in list order.
 */
fun List<ThermostatAutomation>.selectedDays() = flatMap { it.days }.distinct()
fun ThermostatAutomation.selectedPeriods() = steps.map { it.period }.distinct()

fun List<ThermostatAutomation>.toAutomationRequest(): ThermostatAutomationRequest {
    // Pairs each day with its automation. toMap keeps the last pair for a repeated key, so when
    // two automations share a day the later one in the list wins.
    return flatMap { automation ->
        automation.days.map { day -> day to automation }
    }.toMap().let {
        // Weekdays that no automation covers become null in the schedule.
        ThermostatAutomationRequest(
            ThermostatAutomationRequest.Schedule(
                monday = it[DayOfTheWeek.MONDAY]?.toRequestDay(),
                tuesday = it[DayOfTheWeek.TUESDAY]?.toRequestDay(),
                wednesday = it[DayOfTheWeek.WEDNESDAY]?.toRequestDay(),
                thursday = it[DayOfTheWeek.THURSDAY]?.toRequestDay(),
                friday = it[DayOfTheWeek.FRIDAY]?.toRequestDay(),
                saturday = it[DayOfTheWeek.SATURDAY]?.toRequestDay(),
                sunday = it[DayOfTheWeek.SUNDAY]?.toRequestDay()
            )
        )
    }
}

fun ThermostatAutomationRequest.toAutomations(): List<ThermostatAutomation> {
    val schedule = schedule

    // Absent weekdays are dropped by listOfNotNull, and weekdays whose periods are all missing or
    // cancelled are dropped by the filter.
    return listOfNotNull(
        schedule.monday?.let { DayOfTheWeek.MONDAY to it.toRequestPeriods() },
        schedule.tuesday?.let { DayOfTheWeek.TUESDAY to it.toRequestPeriods() },
        schedule.wednesday?.let { DayOfTheWeek.WEDNESDAY to it.toRequestPeriods() },
        schedule.thursday?.let { DayOfTheWeek.THURSDAY to it.toRequestPeriods() },
        schedule.friday?.let { DayOfTheWeek.FRIDAY to it.toRequestPeriods() },
        schedule.saturday?.let { DayOfTheWeek.SATURDAY to it.toRequestPeriods() },
        schedule.sunday?.let { DayOfTheWeek.SUNDAY to it.toRequestPeriods() }
    ).filter { it.second.isNotEmpty() }.groupBy({ it.second }, { it.first })
        .map {
            // groupBy keeps keys in first-seen order, and each group's days stay in
            // Monday-to-Sunday order. Days with equal step lists therefore share one automation,
            // e.g. identical Monday and Friday give days = [MONDAY, FRIDAY].
            val steps = it.key
            val days = it.value
            ThermostatAutomation(days = days, steps = steps)
        }
}

/**
 * Only the first step of each period is sent, and any period with no step becomes null.
 */
private fun ThermostatAutomation.toRequestDay(): ThermostatAutomationRequest.Day {
    return ThermostatAutomationRequest.Day(
        wake = steps.firstOrNull { it.period == ThermostatAutomation.Period.WAKE_UP }
            ?.toRequestPeriod(),
        away = steps.firstOrNull { it.period == ThermostatAutomation.Period.LEAVE_HOME }
            ?.toRequestPeriod(),
        home = steps.firstOrNull { it.period == ThermostatAutomation.Period.GET_HOME }
            ?.toRequestPeriod(),
        sleep = steps.firstOrNull { it.period == ThermostatAutomation.Period.GO_TO_SLEEP }
            ?.toRequestPeriod()
    )
}

/**
 * Sorting by time makes step order chronological instead of the fixed wake/away/home/sleep order.
 * Two days with the same periods then give equal lists for the grouping in toAutomations.
 */
private fun ThermostatAutomationRequest.Day.toRequestPeriods(): List<ThermostatAutomation.Step> {
    return buildList {
        wake?.takeUnless { it.isCancelled }
            ?.toAutomationPeriod(ThermostatAutomation.Period.WAKE_UP)?.let { add(it) }
        away?.takeUnless { it.isCancelled }
            ?.toAutomationPeriod(ThermostatAutomation.Period.LEAVE_HOME)?.let { add(it) }
        home?.takeUnless { it.isCancelled }
            ?.toAutomationPeriod(ThermostatAutomation.Period.GET_HOME)?.let { add(it) }
        sleep?.takeUnless { it.isCancelled }
            ?.toAutomationPeriod(ThermostatAutomation.Period.GO_TO_SLEEP)?.let { add(it) }
    }.sortedBy { it.timeOfDay }
}

/**
 * Every step sent is marked not cancelled. LocalTime.toString omits zero seconds, so 18:00 becomes
 * "18:00".
 */
private fun ThermostatAutomation.Step.toRequestPeriod(): ThermostatAutomationRequest.Period {
    return ThermostatAutomationRequest.Period(
        isCancelled = false,
        coolSetpoint = coolSetPoint,
        heatSetpoint = heatSetPoint,
        startTime = timeOfDay.toString(),
        mode = mode,
        fanMode = fanMode
    )
}

/**
 * LocalTime.parse accepts "HH:mm" or "HH:mm:ss" and throws DateTimeParseException on any other
 * startTime, which aborts the whole toAutomations call.
 */
private fun ThermostatAutomationRequest.Period.toAutomationPeriod(type: ThermostatAutomation.Period): ThermostatAutomation.Step {
    return ThermostatAutomation.Step(
        period = type,
        coolSetPoint = coolSetpoint,
        heatSetPoint = heatSetpoint,
        timeOfDay = LocalTime.parse(startTime),
        mode = mode,
        fanMode = fanMode
    )
}
