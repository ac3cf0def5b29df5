package com.elnorel.elnorel.feature.thermostat.thermostat_schedule

import androidx.lifecycle.viewModelScope
import com.elnorel.elnorel.core.BaseViewModel
import com.elnorel.elnorel.data.repository.AnalyticsRepository
import com.elnorel.elnorel.data.repository.ThermostatRepository
import com.elnorel.elnorel.model.domain.ThermostatAutomation
import com.elnorel.elnorel.model.domain.ThermostatMode
import com.elnorel.elnorel.model.domain.analytics.EventId
import com.elnorel.elnorel.model.domain.defaultAutomation
import com.elnorel.elnorel.model.domain.nextDefaultPeriod
import com.elnorel.elnorel.model.domain.toAutomationRequest
import com.elnorel.elnorel.model.dto.parseSupportedThermostatModes
import app.thermostat.schedule.ThermostatScheduleViewState
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch
import logging3.AppLogger
import java.time.LocalTime

/**
 * A [BaseViewModel] implementation for the thermostat automation schedule screen.
 */
class ThermostatScheduleViewModel(
    private val buildingId: String,
    private val unitId: String,
    private val thermostatRepo: ThermostatRepository,
    private val analyticsRepository: AnalyticsRepository,
) : BaseViewModel<ThermostatScheduleViewState, ThermostatScheduleIntent>(
    initialState = ThermostatScheduleViewState()
) {

    /**
     * One-off [ScheduleUiState] events for the UI, such as a failed schedule save.
     */
    private val mutableActions = MutableSharedFlow<ScheduleUiState>(replay = 0, extraBufferCapacity = 10)
    /**
     * One-off events are not replayed. A collector that subscribes after an emission never sees
     * it.
     */
    val actions = mutableActions.asSharedFlow()

    /**
     * The automation schedule last set through [ThermostatScheduleIntent.SetAutomationSchedule].
     * Used to tell whether the schedule has been edited since then.
     */
    private var lastAutomations = listOf<ThermostatAutomation>()

    /**
     * Returns true when [automations] differ from [lastAutomations] and every
     * [ThermostatAutomation] has at least one [ThermostatAutomation.days] option selected.
     * @param automations ThermostatAutomations received during [reducer] state changes
     */
    private fun checkIfHasNoDays(
        automations: List<ThermostatAutomation>
    ): Boolean {
        // An unchanged schedule always disables saving, whatever its days. Once edited, saving is
        // allowed only when every automation has at least one day, so an empty schedule that
        // differs from the last one set yields true because all() over no items is true.
        return if (lastAutomations != automations) {
            automations
                .all { it.days.isNotEmpty() }
        } else {
            false
        }
    }

    /**
     * Property initializers and init blocks run in source order. lastAutomations and
     * mutableActions are declared above this block, so any value the reducer stores during init is
     * not overwritten by a later initializer.
     */
    init {
        // The value is read once. If it is null, the unit, limits and modes keep the defaults of
        // ThermostatScheduleViewState.
        val thermostatInfo = thermostatRepo.thermostatInfoFlow.value
        thermostatInfo?.let {
            stateReducer.dispatch(
                intent = ThermostatScheduleIntent.SetThermostatInfo(
                    minTemp = thermostatInfo.buildingSettings.minTempSetpoint,
                    maxTemp = thermostatInfo.buildingSettings.maxTempSetpoint,
                    temperatureUnit = thermostatInfo.currentState.temperatureUnit,
                    supportedThermostatModes = thermostatInfo.supportedModes
                        .parseSupportedThermostatModes()
                )
            )
        }

        // The schedule is dispatched even when thermostatInfo is null. This sets the baseline in
        // lastAutomations, so saving stays disabled until an edit.
        val schedule = thermostatRepo.scheduleFlow.value
        stateReducer.dispatch(
            intent = ThermostatScheduleIntent.SetAutomationSchedule(schedule)
        )
    }

    companion object {
        /**
         * Maximum number of quarter-hour tries to produce a non-colliding step time
         * before giving up (24 hours).
         */
        private const val MAX_STEPS = 24 * 4
    }

    /**
     * Returns [proposedTime] if no other step of [automation] uses it; otherwise
     * shifts it forward in quarter-hour increments until a free time is found.
     * Returns null when no free time is found within [MAX_STEPS] tries.
     */
    private fun uniqueStepTime(
        proposedTime: LocalTime,
        automation: ThermostatAutomation,
        editingIndex: Int,
    ): LocalTime? {
        // The step being edited is left out, so confirming its own current time is not a
        // collision. Steps without a time never block a slot.
        val occupied = automation.steps
            .filterIndexed { index, _ -> index != editingIndex }
            .mapNotNull { it.timeOfDay }
            .toSet()
        if (proposedTime !in occupied) return proposedTime

        // Walk forward in quarter-hour increments until we find a free slot,
        // bounded by MAX_STEPS (one full day).
        var candidate = proposedTime
        // The loop tries 96 offsets of 15 minutes, one full day. LocalTime wraps past midnight, so
        // 23:50 moves to 00:05. The offsets keep the proposed minute, so 08:07 tries 08:22, 08:37
        // and so on. The 96th try lands back on proposedTime, which is already known to be taken.
        repeat(MAX_STEPS) {
            candidate = candidate.plusMinutes(15L)
            if (candidate !in occupied) return candidate
        }

        // This point is reached only when every quarter-hour offset from proposedTime is taken,
        // which needs at least 96 other steps.
        AppLogger.coreLogFacade.logError(
            "ThermostatScheduleViewModel",
            "Unable to resolve unique time for automation step"
        )
        return null
    }

    /**
     * isSaving is set before the request starts. Success clears it through SetAutomationSchedule,
     * and failure clears it explicitly.
     */
    private fun saveAutomationSchedule() {
        stateReducer.dispatch(
            intent = ThermostatScheduleIntent.SetIsSaving(true)
        )
        viewModelScope.launch {
            // The request is built from the state current when the coroutine runs.
            val automationRequest = stateReducer.value.automationSchedule
                .toAutomationRequest()
            thermostatRepo.updateThermostatSchedule(
                buildingId = buildingId,
                unitId = unitId,
                request = automationRequest
            ).onSuccess { updatedSchedule ->
                analyticsRepository.logEvent(EventId.THERMOSTAT_SCHEDULE_SAVE)
                AppLogger.uiLogFacade.logInfo(
                    "ThermostatScheduleViewModel",
                    "Successfully updated thermostat automation schedule"
                )
                // Replacing the schedule with the server's copy also makes it the new baseline,
                // which disables saving until the next edit.
                stateReducer.dispatch(
                    intent = ThermostatScheduleIntent.SetAutomationSchedule(
                        automationSchedule = updatedSchedule
                    )
                )
            }.onFailure { error ->
                AppLogger.uiLogFacade.logError(
                    "ThermostatScheduleViewModel",
                    "Failed to update thermostat automation schedule: ${error.localizedMessage}"
                )
                // On failure the edited schedule and the baseline are kept, so
                // isSaveAutomationEnabled is unchanged and the save can be retried.
                stateReducer.dispatch(
                    intent = ThermostatScheduleIntent.SetIsSaving(false)
                )
                // The failure event is emitted in its own coroutine. With replay 0, an event
                // emitted while nothing collects actions is lost rather than delivered later.
                viewModelScope.launch {
                    mutableActions.emit(
                        value = ScheduleUiState.Loaded(
                            message = error.message ?: "Failed to update thermostat automation schedule"
                        )
                    )
                }
            }
        }
    }

    /**
     * Apart from the time-of-day branch, events are forwarded with their indices unchecked.
     */
    fun onEvent(event: ThermostatScheduleAction) {
        when (event) {
            is ThermostatScheduleAction.OnClickAddAutomation -> stateReducer.dispatch(
                intent = ThermostatScheduleIntent.AddNewAutomation
            )

            is ThermostatScheduleAction.OnClickRemoveAutomation -> stateReducer.dispatch(
                intent = ThermostatScheduleIntent.RemoveAutomation(
                    automationIndex = event.automationIndex
                )
            )

            is ThermostatScheduleAction.OnClickAddAutomationStep -> stateReducer.dispatch(
                intent = ThermostatScheduleIntent.AddAutomationStep(
                    automationIndex = event.automationIndex
                )
            )

            is ThermostatScheduleAction.OnSwipeRemoveAutomationStep -> stateReducer.dispatch(
                intent = ThermostatScheduleIntent.RemoveAutomationStep(
                    automationIndex = event.automationIndex,
                    stepIndex = event.stepIndex
                )
            )

            is ThermostatScheduleAction.OnConfirmAutomationDaysSelection -> stateReducer.dispatch(
                intent = ThermostatScheduleIntent.SetAutomationDays(
                    selectedDays = event.selectedDays,
                    automationIndex = event.automationIndex
                )
            )

            is ThermostatScheduleAction.OnConfirmAutomationStepPeriod -> stateReducer.dispatch(
                intent = ThermostatScheduleIntent.SetAutomationStepPeriod(
                    period = event.period,
                    automationIndex = event.automationIndex,
                    stepIndex = event.stepIndex
                )
            )

            is ThermostatScheduleAction.OnConfirmAutomationStepThermostatMode -> stateReducer.dispatch(
                intent = ThermostatScheduleIntent.SetAutomationStepThermostatMode(
                    thermostatMode = event.thermostatMode,
                    automationIndex = event.automationIndex,
                    stepIndex = event.stepIndex
                )
            )

            is ThermostatScheduleAction.OnConfirmAutomationStepFanMode -> stateReducer.dispatch(
                intent = ThermostatScheduleIntent.SetAutomationStepFanMode(
                    fanMode = event.fanMode,
                    automationIndex = event.automationIndex,
                    stepIndex = event.stepIndex
                )
            )

            is ThermostatScheduleAction.OnConfirmAutomationStepHeatSetPoint -> stateReducer.dispatch(
                intent = ThermostatScheduleIntent.SetAutomationStepHeatSetPoint(
                    heatSetPoint = event.heatSetPoint,
                    automationIndex = event.automationIndex,
                    stepIndex = event.stepIndex
                )
            )

            is ThermostatScheduleAction.OnConfirmAutomationStepCoolSetPoint -> stateReducer.dispatch(
                intent = ThermostatScheduleIntent.SetAutomationStepCoolSetPoint(
                    coolSetPoint = event.coolSetPoint,
                    automationIndex = event.automationIndex,
                    stepIndex = event.stepIndex
                )
            )

            is ThermostatScheduleAction.OnConfirmAutomationStepTimeOfDay -> {
                val automation = stateReducer.value.automationSchedule.getOrNull(event.automationIndex)
                // Indices are checked here because uniqueStepTime reads the automation before
                // dispatch. The reducer branches index the lists directly and throw on
                // out-of-range indices.
                if (automation == null || event.stepIndex !in automation.steps.indices) {
                    AppLogger.coreLogFacade.logWarning(
                        "ThermostatScheduleViewModel",
                        "OnConfirmAutomationStepTimeOfDay ignored: automationIndex=${event.automationIndex} stepIndex=${event.stepIndex}"
                    )
                    return
                }
                // LocalTime.of throws DateTimeException unless hour is 0 to 23 and minute is 0 to
                // 59.
                val proposed = LocalTime.of(event.hour, event.minute)
                // If no free time is found, the proposed time is used as is and may match another
                // step's time.
                val resolved = uniqueStepTime(proposed, automation, event.stepIndex)
                stateReducer.dispatch(
                    intent = ThermostatScheduleIntent.SetAutomationStepTimeOfDay(
                        timeOfDay = resolved ?: proposed,
                        automationIndex = event.automationIndex,
                        stepIndex = event.stepIndex
                    )
                )
            }

            is ThermostatScheduleAction.OnClickSaveAutomationSchedule -> {
                saveAutomationSchedule()
            }
        }
    }

    /**
     * Every editing branch recomputes isSaveAutomationEnabled from the new schedule.
     * SetThermostatInfo always appends ThermostatMode.OFF to the supported modes.
     */
    override fun reducer(
        state: ThermostatScheduleViewState,
        action: ThermostatScheduleIntent
    ): ThermostatScheduleViewState = when (action) {
        is ThermostatScheduleIntent.SetThermostatInfo -> state.copy(
            supportedThermostatModes = action.supportedThermostatModes + ThermostatMode.OFF,
            temperatureUnit = action.temperatureUnit,
            minTemperature = action.minTemp,
            maxTemperature = action.maxTemp
        )

        is ThermostatScheduleIntent.SetAutomationSchedule -> {
            // This side effect in the reducer resets the baseline that checkIfHasNoDays compares
            // against. Only an initial load or a successful save lands here.
            lastAutomations = action.automationSchedule
            state.copy(
                automationSchedule = action.automationSchedule,
                isSaveAutomationEnabled = false,
                isSaving = false
            )
        }

        is ThermostatScheduleIntent.AddNewAutomation -> {
            // If the default automation has no days, saving stays disabled until days are set.
            val newSchedule = state.automationSchedule + defaultAutomation(
                temperatureUnit = state.temperatureUnit
            )
            state.copy(
                automationSchedule = newSchedule,
                isSaveAutomationEnabled = checkIfHasNoDays(newSchedule)
            )
        }

        is ThermostatScheduleIntent.RemoveAutomation -> {
            // Make a mutable copy of our mutable schedule
            val mutableSchedule = state.automationSchedule
                .toMutableList()
            // Remove the specific automation indicated in this intent
            mutableSchedule.removeAt(action.automationIndex)

            // automationIndex must be in range, because removeAt throws otherwise.
            state.copy(
                automationSchedule = mutableSchedule,
                isSaveAutomationEnabled = checkIfHasNoDays(mutableSchedule)
            )
        }

        is ThermostatScheduleIntent.AddAutomationStep -> {
            // Make a mutable copy of our mutable schedule
            val mutableSchedule = state.automationSchedule
                .toMutableList()
            val mutableAutomation = mutableSchedule[action.automationIndex]
            // nextDefaultPeriod sees the automation as it was before the new step is appended.
            val updatedAutomation = mutableAutomation.copy(
                steps = mutableAutomation.steps +
                        mutableAutomation.nextDefaultPeriod(
                            temperatureUnit = state.temperatureUnit
                        )
            )

            // Only the edited automation is replaced, and the others keep their positions.
            mutableSchedule[action.automationIndex] = updatedAutomation

            state.copy(
                automationSchedule = mutableSchedule,
                isSaveAutomationEnabled = checkIfHasNoDays(mutableSchedule)
            )
        }

        is ThermostatScheduleIntent.RemoveAutomationStep -> {
            // Make a mutable copy of our mutable schedule
            val mutableSchedule = state.automationSchedule
                .toMutableList()
            val mutableAutomation = mutableSchedule[action.automationIndex]
            // Make a mutable copy of our mutable periods
            val mutablePeriods = mutableAutomation.steps
                .toMutableList()
            // Remove the period indicated by this intent
            mutablePeriods.removeAt(action.stepIndex)

            // Removing the last step leaves an automation with an empty step list. That does not
            // affect isSaveAutomationEnabled, which checks only days.
            val updatedAutomation = mutableAutomation.copy(
                steps = mutablePeriods,
            )

            mutableSchedule[action.automationIndex] = updatedAutomation

            state.copy(
                automationSchedule = mutableSchedule,
                isSaveAutomationEnabled = checkIfHasNoDays(mutableSchedule)
            )
        }

        is ThermostatScheduleIntent.SetAutomationDays -> {
            // Make a mutable copy of our mutable schedule
            val mutableSchedule = state.automationSchedule.toMutableList()
            val mutableAutomation = mutableSchedule[action.automationIndex]
            // An empty selectedDays makes checkIfHasNoDays return false, which disables saving.
            val updatedAutomation = mutableAutomation.copy(
                days = action.selectedDays
            )
            mutableSchedule[action.automationIndex] = updatedAutomation

            state.copy(
                automationSchedule = mutableSchedule,
                isSaveAutomationEnabled = checkIfHasNoDays(mutableSchedule)
            )
        }

        is ThermostatScheduleIntent.SetAutomationStepPeriod -> {

            // Make a mutable copy of our mutable schedule
            val mutableSchedule = state.automationSchedule
                .toMutableList()
            val mutableAutomation = mutableSchedule[action.automationIndex]
            // Make a mutable copy of our mutable periods
            val mutablePeriods = mutableAutomation.steps
                .toMutableList()
            // Copy the existing step at [stepIndex] and replace the existing period
            val updatedPeriod = mutablePeriods[action.stepIndex].copy(
                period = action.period
            )
            // Replace this new [updatedPeriod] with the old step
            mutablePeriods[action.stepIndex] = updatedPeriod

            val updatedAutomation = mutableAutomation.copy(
                steps = mutablePeriods,
            )


            mutableSchedule[action.automationIndex] = updatedAutomation

            state.copy(
                automationSchedule = mutableSchedule,
                isSaveAutomationEnabled = checkIfHasNoDays(mutableSchedule)
            )
        }

        is ThermostatScheduleIntent.SetAutomationStepThermostatMode -> {

            // Make a mutable copy of our mutable schedule
            val mutableSchedule = state.automationSchedule
                .toMutableList()
            val mutableAutomation = mutableSchedule[action.automationIndex]
            // Make a mutable copy of our mutable periods
            val mutablePeriods = mutableAutomation.steps
                .toMutableList()
            // Copy the existing step at [stepIndex] and replace the existing mode
            val updatedPeriod = mutablePeriods[action.stepIndex].copy(
                mode = action.thermostatMode
            )
            // Replace this new [updatedPeriod] with the old step
            mutablePeriods[action.stepIndex] = updatedPeriod

            val updatedAutomation = mutableAutomation.copy(
                steps = mutablePeriods,
            )


            mutableSchedule[action.automationIndex] = updatedAutomation

            state.copy(
                automationSchedule = mutableSchedule,
                isSaveAutomationEnabled = checkIfHasNoDays(mutableSchedule),
            )
        }

        is ThermostatScheduleIntent.SetAutomationStepTimeOfDay -> {
            // Make a mutable copy of our mutable schedule
            val mutableSchedule = state.automationSchedule
                .toMutableList()
            val mutableAutomation = mutableSchedule[action.automationIndex]
            // Make a mutable copy of our mutable periods
            val mutablePeriods = mutableAutomation.steps
                .toMutableList()
            // Copy the existing step at [stepIndex] and replace the existing time of day
            val updatedPeriod = mutablePeriods[action.stepIndex].copy(
                timeOfDay = action.timeOfDay
            )
            // Replace this new [updatedPeriod] with the old step
            mutablePeriods[action.stepIndex] = updatedPeriod

            val updatedAutomation = mutableAutomation.copy(
                steps = mutablePeriods,
            )


            mutableSchedule[action.automationIndex] = updatedAutomation

            state.copy(
                automationSchedule = mutableSchedule,
                isSaveAutomationEnabled = checkIfHasNoDays(mutableSchedule),
            )
        }

        is ThermostatScheduleIntent.SetAutomationStepFanMode -> {

            // Make a mutable copy of our mutable schedule
            val mutableSchedule = state.automationSchedule
                .toMutableList()
            val mutableAutomation = mutableSchedule[action.automationIndex]
            // Make a mutable copy of our mutable periods
            val mutablePeriods = mutableAutomation.steps
                .toMutableList()
            // Copy the existing step at [stepIndex] and replace the existing fan mode
            val updatedPeriod = mutablePeriods[action.stepIndex].copy(
                fanMode = action.fanMode
            )
            // Replace this new [updatedPeriod] with the old step
            mutablePeriods[action.stepIndex] = updatedPeriod

            val updatedAutomation = mutableAutomation.copy(
                steps = mutablePeriods,
            )


            mutableSchedule[action.automationIndex] = updatedAutomation

            state.copy(
                automationSchedule = mutableSchedule,
                isSaveAutomationEnabled = checkIfHasNoDays(mutableSchedule),
            )
        }

        is ThermostatScheduleIntent.SetAutomationStepHeatSetPoint -> {

            // Make a mutable copy of our mutable schedule
            val mutableSchedule = state.automationSchedule
                .toMutableList()
            val mutableAutomation = mutableSchedule[action.automationIndex]

            // Make a mutable copy of our mutable periods
            val mutablePeriods = mutableAutomation.steps
                .toMutableList()
            // Copy the existing step at [stepIndex] and replace the existing heat setpoint
            val stepCopy = mutablePeriods[action.stepIndex]

            // coerceIn throws IllegalArgumentException if minTemperature is above maxTemperature.
            val heatValue = action.heatSetPoint.coerceIn(
                state.minTemperature,
                state.maxTemperature
            )
            // The gap is in the same unit as the setpoints and the min and max limits.
            val extraPadding = 2.0
            // Clamp the opposing temperature within our current [heatValue] if needed
            val clampedCoolValue = when {
                // Both branches raise cool to heat plus 2 whenever cool is less than 2 above the
                // new heat, capped at the maximum. Example with max 90 and cool 72: heat 71.5
                // gives cool 73.5. Heat 89.5 gives cool 90, only 0.5 apart. Heat 90 gives cool 90.
                heatValue >= stepCopy.coolSetPoint -> {
                    (heatValue + extraPadding)
                        .coerceAtMost(state.maxTemperature)
                }

                heatValue > stepCopy.coolSetPoint - extraPadding -> {
                    (heatValue + extraPadding)
                        .coerceAtMost(state.maxTemperature)
                }
                // Leave the [coolSetPoint] as-is when we're still in-range
                else -> stepCopy.coolSetPoint
            }

            val updatedPeriod = stepCopy.copy(
                heatSetPoint = heatValue,
                coolSetPoint = clampedCoolValue,
            )
            // Replace this new [updatedPeriod] with the old step
            mutablePeriods[action.stepIndex] = updatedPeriod

            val updatedAutomation = mutableAutomation.copy(
                steps = mutablePeriods,
            )


            mutableSchedule[action.automationIndex] = updatedAutomation

            state.copy(
                automationSchedule = mutableSchedule,
                isSaveAutomationEnabled = checkIfHasNoDays(mutableSchedule),
            )
        }

        is ThermostatScheduleIntent.SetAutomationStepCoolSetPoint -> {

            // Make a mutable copy of our mutable schedule
            val mutableSchedule = state.automationSchedule
                .toMutableList()
            val mutableAutomation = mutableSchedule[action.automationIndex]

            // Make a mutable copy of our mutable periods
            val mutablePeriods = mutableAutomation.steps
                .toMutableList()
            // Copy the existing step at [stepIndex] and replace the existing cool setpoint
            val stepCopy = mutablePeriods[action.stepIndex]

            val coolValue = action.coolSetPoint.coerceIn(
                state.minTemperature,
                state.maxTemperature
            )
            val extraPadding = 2.0
            // Clamp the opposing temperature within our current [coolValue] if needed
            val clampedHeatValue = when {
                // This mirrors the heat branch. Heat drops to cool minus 2 when it is within 2
                // below cool, floored at the minimum. Example with min 50 and heat 68: cool 69
                // gives heat 67. Cool 50 gives heat 50, equal to cool.
                coolValue <= stepCopy.heatSetPoint -> {
                    (coolValue - extraPadding)
                        .coerceAtLeast(state.minTemperature)
                }

                coolValue < stepCopy.heatSetPoint + extraPadding -> {
                    (coolValue - extraPadding)
                        .coerceAtLeast(state.minTemperature)
                }
                // Leave the [heatSetPoint] as-is when we're still in-range
                else -> stepCopy.heatSetPoint
            }

            val updatedPeriod = stepCopy.copy(
                heatSetPoint = clampedHeatValue,
                coolSetPoint = coolValue,
            )
            // Replace this new [updatedPeriod] with the old step
            mutablePeriods[action.stepIndex] = updatedPeriod

            val updatedAutomation = mutableAutomation.copy(
                steps = mutablePeriods,
            )


            mutableSchedule[action.automationIndex] = updatedAutomation

            state.copy(
                automationSchedule = mutableSchedule,
                isSaveAutomationEnabled = checkIfHasNoDays(mutableSchedule),
            )
        }

        is ThermostatScheduleIntent.SetIsSaving -> {
            // Only isSaving changes here. The baseline and the save flag are left untouched.
            state.copy(isSaving = action.isSaving)
        }
    }
}
