/*
 * Checks the thermostat schedule mapping on the plain JVM. Automations go to a request that has
 * one slot per weekday, and come back with days that share steps grouped together.
 * nextDefaultPeriod picks the following preset period. ThermostatModeAdapter reads and writes
 * modes under the service's names through Moshi.
 */
package com.elnorel.elnorel.model.domain

import com.elnorel.elnorel.network.rest.ThermostatModeAdapter
import com.squareup.moshi.Moshi
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class ThermostatScheduleTest {

    @Test
    fun aScheduleGoesToTheRequestAndBackWithDaysOfTheSameStepsTogether() {
        val weekdays = ThermostatAutomation(
            days = listOf(DayOfTheWeek.MONDAY, DayOfTheWeek.TUESDAY),
            steps = listOf(defaultWakeUp(TemperatureUnit.CELSIUS), defaultGoToSleep(TemperatureUnit.CELSIUS)),
        )
        val sunday = ThermostatAutomation(
            days = listOf(DayOfTheWeek.SUNDAY),
            steps = listOf(defaultLeaveHome(TemperatureUnit.CELSIUS)),
        )

        val request = listOf(weekdays, sunday).toAutomationRequest()
        // Monday carries the default wake-up step, whose start is "06:00". Wednesday is in no
        // automation, so its slot is null.
        assertEquals("06:00", request.schedule.monday?.wake?.startTime)
        assertNull(request.schedule.wednesday)

        val back = request.toAutomations()
        // The list equals the input: Monday and Tuesday share steps and come back as one
        // automation, and Sunday comes back alone.
        assertEquals(listOf(weekdays, sunday), back)
        assertEquals(listOf(DayOfTheWeek.MONDAY, DayOfTheWeek.TUESDAY, DayOfTheWeek.SUNDAY), back.selectedDays())
    }

    @Test
    fun theNextDefaultStepIsTheFirstUnusedPeriodAfterTheLatestOne() {
        val automation = ThermostatAutomation(
            days = listOf(DayOfTheWeek.FRIDAY),
            steps = listOf(defaultWakeUp(TemperatureUnit.FAHRENHEIT), defaultGoToSleep(TemperatureUnit.FAHRENHEIT)),
        )
        // Wake-up and go-to-sleep are used, so the first unused period after the latest one is
        // LEAVE_HOME, with AUTO mode.
        val next = automation.nextDefaultPeriod(TemperatureUnit.FAHRENHEIT)
        assertEquals(ThermostatAutomation.Period.LEAVE_HOME, next.period)
        assertEquals(ThermostatMode.AUTO, next.mode)
    }

    @Test
    fun modesTravelUnderTheServiceNamesAndUnknownOnesReadAsOff() {
        val adapter = Moshi.Builder().add(ThermostatModeAdapter()).build().adapter(ThermostatMode::class.java)
        assertEquals("\"Heat\"", adapter.toJson(ThermostatMode.HEAT))
        assertEquals(ThermostatMode.COOL, adapter.fromJson("\"Cool\""))
        // A name the adapter does not know reads as OFF rather than failing.
        assertEquals(ThermostatMode.OFF, adapter.fromJson("\"Eco\""))
    }
}
