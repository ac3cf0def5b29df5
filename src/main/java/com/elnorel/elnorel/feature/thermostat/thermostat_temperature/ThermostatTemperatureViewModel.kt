/*
 * Holds the state of a thermostat temperature screen and turns UI events into state changes and
 * repository calls. Each user edit is first applied locally through the reducer; a debounced or
 * immediate coroutine then sends the whole current state with setThermostatInfo, or the fan mode
 * through its own call. Each server response, success or fallback, passes through
 * applyThermostatInfo into a SetThermostatInfo action. On failure, the cached value in
 * thermostatInfoFlow is re-applied, which overwrites the local edit. The heat or cool end chosen
 * for AUTO mode is kept in shared preferences and restored whenever the state enters AUTO from
 * another mode.
 */
package com.elnorel.elnorel.feature.thermostat.thermostat_temperature

import analytics.events.StringUtils
import analytics.events.reportError
import androidx.lifecycle.viewModelScope
import app.support.VibrationHelper
import app.thermostat.automation.ArcMath
import app.thermostat.automation.ThermostatTemperatureViewState
import app.bmx.isCelsius
import com.elnorel.elnorel.core.BaseViewModel
import com.elnorel.elnorel.data.repository.AnalyticsRepository
import com.elnorel.elnorel.data.repository.ThermostatRepository
import com.elnorel.elnorel.model.domain.TemperatureUnit
import com.elnorel.elnorel.model.domain.ThermostatFanMode
import com.elnorel.elnorel.model.domain.ThermostatHoldType
import com.elnorel.elnorel.model.domain.ThermostatMode
import com.elnorel.elnorel.model.domain.analytics.EventId
import com.elnorel.elnorel.model.dto.SetThermostatInfoRequest
import com.elnorel.elnorel.model.dto.ThermostatInfo
import com.elnorel.elnorel.model.dto.parseSupportedThermostatModes
import com.elnorel.elnorel.utils.SharedPreferencesUtil
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import logging3.AppLogger
import java.time.LocalTime
import kotlin.math.roundToInt

/**
 * Every repository call made by this view model is addressed by the same buildingId and unitId
 * pair given at construction.
 */
@Suppress("HardcodedNumber")
class ThermostatTemperatureViewModel(
    private val buildingId: String,
    private val unitId: String,
    private val thermostatRepo: ThermostatRepository,
    private val hapticsProvider: VibrationHelper,
    private val sharedPreferencesUtil: SharedPreferencesUtil,
    private val analyticsRepository: AnalyticsRepository
) : BaseViewModel<ThermostatTemperatureViewState, ThermostatTemperatureAction>(
    initialState = ThermostatTemperatureViewState()
) {
    /**
     * Debounce job shared by the drag, range and step handlers. Each handler cancels it and starts
     * a new one that waits 1 second before calling updateThermostatInfo, so a burst of changes
     * leads to a single request. updateThermostatInfo launches its own coroutine in
     * viewModelScope, so cancelling this job after the delay has passed does not stop a request
     * already started.
     */
    private var job: Job? = null

    /**
     * Runs once at construction, so the screen can show values before the fetch triggered by
     * OnResume completes.
     */
    init {
        // Populate state from the cached thermostat info, if any.
        thermostatRepo.thermostatInfoFlow.value?.let { cachedInfo ->
            applyThermostatInfo(cachedInfo)
        }
    }

    /**
     * Pure mapping from the current state and an action to a new copied state. All network work
     * and preference reads stay in the event handlers, which must dispatch an action before
     * launching a request, because updateThermostatInfo reads stateReducer.value.
     */
    override fun reducer(
        state: ThermostatTemperatureViewState,
        action: ThermostatTemperatureAction
    ): ThermostatTemperatureViewState {
        return when (action) {
            is ThermostatTemperatureAction.SetThermostatInfo -> {
                val info = action.thermostatInfo
                val newMode = info.currentState.mode
                // The end is replaced only when the mode changes to AUTO. For example, if the
                // state is COOL, the info says AUTO and the action carries no end, HEAT is used.
                // If the state is already AUTO, the current end is kept, so a server echo does not
                // undo the user's choice.
                val resolvedAutoRangeEnd = if (newMode == ThermostatMode.AUTO && state.thermostatMode != ThermostatMode.AUTO) {
                    action.autoRangeActiveEndWhenEnteringAuto ?: ThermostatAutoRangeEnd.HEAT
                } else {
                    state.autoRangeActiveEnd
                }

                // The name is the capitalized space type and the space name, joined by a single
                // space. holdUntil keeps the previous value when the server sends none.
                state.copy(
                    thermostatName = StringUtils.capitalizeFirst(info.spaceRef.type) + " " + info.spaceRef.name,
                    heatSetPoint = info.currentState.heatSetpoint,
                    coolSetPoint = info.currentState.coolSetpoint,
                    currentTemperature = info.currentState.indoorTemperature,
                    minTemperature = info.buildingSettings.minTempSetpoint,
                    maxTemperature = info.buildingSettings.maxTempSetpoint,
                    humidity = info.currentState.indoorHumidity,
                    isOnline = info.currentState.isOnline,
                    temperatureUnit = info.currentState.temperatureUnit,
                    thermostatMode = newMode,
                    supportedThermostatModes = info.supportedModes.parseSupportedThermostatModes(),
                    fanMode = info.currentState.fanMode,
                    holdType = info.currentState.holdType,
                    holdUntil = info.currentState.holdUntil ?: state.holdUntil,
                    autoRangeActiveEnd = resolvedAutoRangeEnd
                )
            }

            is ThermostatTemperatureAction.SetCoolSetPoint -> {
                // Any local setpoint or mode edit promotes NO_HOLD to HOLD_UNTIL and leaves any
                // other hold type unchanged, so the request built from this state carries
                // HOLD_UNTIL together with the new values.
                state.copy(
                    coolSetPoint = action.coolSetPoint,
                    holdType = if (state.holdType == ThermostatHoldType.NO_HOLD) {
                        ThermostatHoldType.HOLD_UNTIL
                    } else {
                        state.holdType
                    }
                )
            }

            is ThermostatTemperatureAction.SetHeatSetPoint -> {
                state.copy(
                    heatSetPoint = action.heatSetPoint,
                    holdType = if (state.holdType == ThermostatHoldType.NO_HOLD) {
                        ThermostatHoldType.HOLD_UNTIL
                    } else {
                        state.holdType
                    }
                )
            }

            is ThermostatTemperatureAction.SetTemperatureRange -> {
                state.copy(
                    heatSetPoint = action.heatSetPoint,
                    coolSetPoint = action.coolSetPoint,
                    holdType = if (state.holdType == ThermostatHoldType.NO_HOLD) {
                        ThermostatHoldType.HOLD_UNTIL
                    } else {
                        state.holdType
                    }
                )
            }

            is ThermostatTemperatureAction.SetThermostatMode -> {
                state.copy(
                    thermostatMode = action.thermostatMode,
                    holdType = if (state.holdType == ThermostatHoldType.NO_HOLD) {
                        ThermostatHoldType.HOLD_UNTIL
                    } else {
                        state.holdType
                    },
                    autoRangeActiveEnd = if (action.thermostatMode == ThermostatMode.AUTO && action.autoRangeActiveEndIfAutoMode != null) {
                        action.autoRangeActiveEndIfAutoMode!!
                    } else {
                        state.autoRangeActiveEnd
                    }
                )
            }

            is ThermostatTemperatureAction.SetAutoRangeActiveEnd -> {
                state.copy(autoRangeActiveEnd = action.end)
            }

            is ThermostatTemperatureAction.SetFanMode -> {
                state.copy(fanMode = action.fanMode)
            }

            is ThermostatTemperatureAction.SetHoldTypeAndTime -> {
                // holdUntil may become null here; updateThermostatInfo then sends
                // LocalTime.MIDNIGHT in its place.
                state.copy(holdType = action.holdType, holdUntil = action.holdUntil)
            }

            is ThermostatTemperatureAction.SetHasScheduledAutomations -> {
                state.copy(hasScheduledAutomations = action.hasScheduledAutomations)
            }

            is ThermostatTemperatureAction.SetNextScheduledPeriodStart -> {
                // The server's default hold time overwrites any holdUntil already in state.
                state.copy(
                    holdUntil = action.holdUntil,
                    nextScheduledPeriodStart = action.nextScheduledPeriodStart,
                    thermostatTimeZone = action.timeZone
                )
            }
        }
    }

    /**
     * Single entry point for UI events. Each branch updates state before starting any request, so
     * the request sees the new values.
     */
    fun handleEvent(event: ThermostatTemperatureEvent) {
        when (event) {
            is ThermostatTemperatureEvent.OnSelectAutoRangeEnd -> {
                stateReducer.onEvent(ThermostatTemperatureAction.SetAutoRangeActiveEnd(event.end))
                // Persisting the choice lets the next switch into AUTO restore it through
                // loadAutoRangeEnd.
                saveAutoRangeEnd(event.end)
            }

            is ThermostatTemperatureEvent.OnSelectFanMode -> {
                stateReducer.onEvent(ThermostatTemperatureAction.SetFanMode(event.fanMode))
                // The fan mode goes through its own repository call, not through
                // updateThermostatInfo.
                updateThermostatFanMode(event.fanMode)
            }

            is ThermostatTemperatureEvent.OnSelectThermostatMode -> {
                when (event.thermostatMode) {
                    ThermostatMode.AUTO -> {
                        // HEAT is the fallback when nothing valid is stored. Saving it straight
                        // back means preferences hold a value after the first AUTO selection.
                        val autoRangeEnd = loadAutoRangeEnd() ?: ThermostatAutoRangeEnd.HEAT
                        stateReducer.onEvent(
                            ThermostatTemperatureAction.SetThermostatMode(
                                event.thermostatMode,
                                autoRangeEnd
                            )
                        )
                        saveAutoRangeEnd(autoRangeEnd)
                    }
                    else -> stateReducer.onEvent(
                        ThermostatTemperatureAction.SetThermostatMode(
                            event.thermostatMode
                        )
                    )
                }
                // Mode changes are sent at once without the debounce, and the pending debounce job
                // is not cancelled.
                updateThermostatInfo()
            }

            is ThermostatTemperatureEvent.OnChangeTemperature -> {
                handleChangeTemperature(event.temperature)
            }

            is ThermostatTemperatureEvent.OnChangeTemperatureRange -> {
                handleChangeTemperatureRange(event.heatSetPoint, event.coolSetPoint)
            }

            is ThermostatTemperatureEvent.OnClickLowerTemperature -> {
                handleLowerTemperature()
            }

            is ThermostatTemperatureEvent.OnClickRaiseTemperature -> {
                handleRaiseTemperature()
            }

            is ThermostatTemperatureEvent.OnResume -> {
                // These three requests run as independent coroutines with no fixed completion
                // order. SetThermostatInfo and SetNextScheduledPeriodStart both write holdUntil,
                // so when both carry a value, whichever finishes last decides it.
                getThermostatInfo()
                getThermostatSchedule()
                getNextUpcomingAutomationTime()
            }

            is ThermostatTemperatureEvent.OnSelectHoldType -> {
                stateReducer.onEvent(
                    ThermostatTemperatureAction.SetHoldTypeAndTime(
                        event.holdType,
                        event.holdTime
                    )
                )
                // Hold changes are also sent immediately rather than debounced.
                updateThermostatInfo()
            }
        }
    }

    private fun updateThermostatFanMode(fanMode: ThermostatFanMode) {
        viewModelScope.launch {
            val result = thermostatRepo.setThermostatFanMode(buildingId, unitId, fanMode)

            result
                .onSuccess { info ->
                    applyThermostatInfo(info)
                }.onFailure { error ->
                    AppLogger.coreLogger.logInfo(
                        "Failed to update thermostat fan mode: ${error.localizedMessage}"
                    )
                    // On failure the local optimistic fan mode is replaced by the cached info. If
                    // the cache is empty, the failed value stays on screen.
                    error.reportError("ThermostatTemperatureViewModel")
                    // Revert to the last known server state on failure
                    thermostatRepo.thermostatInfoFlow.value?.let { info ->
                        applyThermostatInfo(info)
                    }
                }
        }
    }

    /**
     * The request is built from stateReducer.value at the moment the coroutine runs, not when this
     * method is called. It always carries both setpoints, the mode and the hold type together.
     */
    private fun updateThermostatInfo() {
        viewModelScope.launch {
            val result = thermostatRepo.setThermostatInfo(
                buildingId,
                unitId,
                SetThermostatInfoRequest(
                    heatSetpoint = stateReducer.value.heatSetPoint,
                    coolSetpoint = stateReducer.value.coolSetPoint,
                    mode = stateReducer.value.thermostatMode,
                    holdType = stateReducer.value.holdType,
                    holdUntil = stateReducer.value.holdUntil ?: LocalTime.MIDNIGHT
                )
            )

            result
                .onSuccess { info ->
                    analyticsRepository.logEvent(EventId.THERMOSTAT_TEMPERATURE_CHANGE)
                    applyThermostatInfo(info)
                }.onFailure { error ->
                    AppLogger.coreLogger.logInfo(
                        "Failed to update thermostat: ${error.localizedMessage}"
                    )
                    error.reportError("ThermostatTemperatureViewModel")
                    // Revert to the last known server state on failure
                    thermostatRepo.thermostatInfoFlow.value?.let { info ->
                        applyThermostatInfo(info)
                    }
                }
        }
    }

    /**
     * Shared path for info from the server or from the cache. The preference read happens here,
     * outside the reducer, and the result travels in the action. The reducer repeats the same
     * check against the same state. Example: after the user selects AUTO, state is already AUTO,
     * so the server's AUTO reply passes null and the chosen end stays.
     */
    private fun applyThermostatInfo(info: ThermostatInfo) {
        // Only reset autoRangeEnd when transitioning TO AUTO mode from another mode.
        // If already in AUTO, keep the current autoRangeEnd.
        val newMode = info.currentState.mode
        val newAutoRangeEnd = if (newMode == ThermostatMode.AUTO &&
            stateReducer.value.thermostatMode != ThermostatMode.AUTO
        ) {
            loadAutoRangeEnd() ?: ThermostatAutoRangeEnd.HEAT
        } else {
            null
        }
        stateReducer.onEvent(
            ThermostatTemperatureAction.SetThermostatInfo(
                thermostatInfo = info,
                autoRangeActiveEndWhenEnteringAuto = newAutoRangeEnd
            )
        )
    }

    /**
     * Computes new heat and cool setpoints for a single step in auto mode using [ArcMath].
     *
     * When [editHeat] is true only the heat setpoint is moved, otherwise only the cool setpoint.
     * [increase] selects the direction of the step.
     */
    private fun computeDisplayedRange(
        heatSetpoint: Double,
        coolSetpoint: Double,
        minTemp: Double,
        maxTemp: Double,
        temperatureUnit: TemperatureUnit,
        editHeat: Boolean,
        increase: Boolean
    ): Pair<Double, Double> {
        // A zero or negative span would divide by zero below, so the setpoints come back
        // unchanged.
        val tempRange = maxTemp - minTemp
        if (tempRange <= 0) return heatSetpoint to coolSetpoint

        val currentHeat = heatSetpoint
        val currentCool = coolSetpoint
        val isCelsius = temperatureUnit.isCelsius()

        // One step is 0.5 degree in Celsius and 1 degree otherwise. Only the selected end moves
        // before the arc computation.
        val delta = if (isCelsius) 0.5 else 1.0
        val adjustedDelta = if (increase) delta else -delta

        val rawHeat = if (editHeat) currentHeat + adjustedDelta else currentHeat
        val rawCool = if (editHeat) currentCool else currentCool + adjustedDelta

        // Setpoints become fractions of the min to max span, clamped to 0..1. Example in
        // Fahrenheit with min 50 and max 90: lowering a heat setpoint of 68 gives raw 67 and (67 -
        // 50) / 40 = 0.425; a cool setpoint of 74 gives 0.6.
        val startPercent = ((rawHeat - minTemp) / tempRange).coerceIn(0.0, 1.0)
        val endPercent = ((rawCool - minTemp) / tempRange).coerceIn(0.0, 1.0)

        // The pair from ArcMath is read as two fractions of the span and mapped back with minTemp
        // + fraction * tempRange, then rounded per unit. If it returned (0.425, 0.6) in the
        // example above, the result would be heat 67 and cool 74.
        return (ArcMath.instance.computeArcRange(
            startPercent,
            endPercent,
            minTemp,
            maxTemp,
            editHeat
        ) as Pair<Double, Double>).let { (startAngle, endAngle) ->
            val newHeat = roundToUnit(minTemp + startAngle * tempRange, temperatureUnit)
            val newCool = roundToUnit(minTemp + endAngle * tempRange, temperatureUnit)
            newHeat to newCool
        }
    }

    /**
     * The value is clamped to the building's min and max. Only HEAT mode writes the heat setpoint;
     * COOL, AUTO, OFF and a null mode all write the cool setpoint. The haptic tick fires only when
     * the clamped value differs from the current one, so dragging past a limit stays silent.
     */
    private fun handleChangeTemperature(newSetpoint: Double) {
        val valueInRange = newSetpoint.coerceIn(stateReducer.value.minTemperature, stateReducer.value.maxTemperature)

        if (stateReducer.value.thermostatMode == ThermostatMode.HEAT) {
            if (valueInRange != stateReducer.value.heatSetPoint) {
                hapticsProvider.tick()
            }
            stateReducer.onEvent(ThermostatTemperatureAction.SetHeatSetPoint(valueInRange))
        } else {
            if (valueInRange != stateReducer.value.coolSetPoint) {
                hapticsProvider.tick()
            }
            stateReducer.onEvent(ThermostatTemperatureAction.SetCoolSetPoint(valueInRange))
        }
        job?.cancel()
        job = viewModelScope.launch {
            delay(1_000)

            updateThermostatInfo()
        }
    }

    /**
     * Unlike the single setpoint path, this path does not clamp the range. The tick fires when
     * either end changes.
     */
    private fun handleChangeTemperatureRange(heat: Double, cool: Double) {
        if (cool != stateReducer.value.coolSetPoint || heat != stateReducer.value.heatSetPoint) {
            hapticsProvider.tick()
        }

        stateReducer.onEvent(ThermostatTemperatureAction.SetTemperatureRange(heat, cool))
        job?.cancel()
        job = viewModelScope.launch {
            delay(1_000)

            updateThermostatInfo()
        }
    }

    /**
     * The tick always fires, even in OFF. Example in Celsius with min 18: a heat setpoint of 20.0
     * becomes 19.5, while 18.0 stays 18.0.
     */
    private fun handleLowerTemperature() {
        hapticsProvider.tick()

        val isCelsius = stateReducer.value.temperatureUnit.isCelsius()
        val delta = if (isCelsius) 0.5 else 1.0

        when (stateReducer.value.thermostatMode) {
            ThermostatMode.HEAT -> {
                val newSetpoint = (stateReducer.value.heatSetPoint - delta).coerceAtLeast(
                    minimumValue = stateReducer.value.minTemperature
                )
                stateReducer.onEvent(ThermostatTemperatureAction.SetHeatSetPoint(newSetpoint))
            }

            ThermostatMode.COOL -> {
                val newSetpoint = (stateReducer.value.coolSetPoint - delta).coerceAtLeast(
                    minimumValue = stateReducer.value.minTemperature
                )
                stateReducer.onEvent(ThermostatTemperatureAction.SetCoolSetPoint(newSetpoint))
            }

            ThermostatMode.AUTO -> {
                val currentAutoRangeEnd = stateReducer.value.autoRangeActiveEnd
                // In AUTO only the end currently selected moves, through computeDisplayedRange,
                // which can also return the other end rounded.
                val isHeatEditSelected = currentAutoRangeEnd == ThermostatAutoRangeEnd.HEAT
                val (newHeat, newCool) = computeDisplayedRange(
                    heatSetpoint = stateReducer.value.heatSetPoint,
                    coolSetpoint = stateReducer.value.coolSetPoint,
                    minTemp = stateReducer.value.minTemperature,
                    maxTemp = stateReducer.value.maxTemperature,
                    temperatureUnit = stateReducer.value.temperatureUnit,
                    editHeat = isHeatEditSelected,
                    increase = false
                )
                stateReducer.onEvent(
                    ThermostatTemperatureAction.SetTemperatureRange(
                        newHeat,
                        newCool
                    )
                )
                // The selected end is persisted on every step; saveAutoRangeEnd skips the write
                // when nothing changed.
                saveAutoRangeEnd(currentAutoRangeEnd)
            }

            // State is left as is, but the debounced request below still runs for OFF and a null
            // mode.
            ThermostatMode.OFF,
            null -> {
                // Do nothing
            }
        }

        job?.cancel()
        job = viewModelScope.launch {
            delay(1_000)

            updateThermostatInfo()
        }
    }

    /**
     * This mirrors handleLowerTemperature but caps at the maximum. Example in Fahrenheit with max
     * 90: a cool setpoint of 89 becomes 90, and a second tap keeps 90.
     */
    private fun handleRaiseTemperature() {
        hapticsProvider.tick()

        val isCelsius = stateReducer.value.temperatureUnit.isCelsius()
        val delta = if (isCelsius) 0.5 else 1.0

        when (stateReducer.value.thermostatMode) {
            ThermostatMode.HEAT -> {
                val newSetpoint = (stateReducer.value.heatSetPoint + delta).coerceAtMost(
                    maximumValue = stateReducer.value.maxTemperature
                )
                stateReducer.onEvent(ThermostatTemperatureAction.SetHeatSetPoint(newSetpoint))
            }

            ThermostatMode.COOL -> {
                val newSetpoint = (stateReducer.value.coolSetPoint + delta).coerceAtMost(
                    maximumValue = stateReducer.value.maxTemperature
                )
                stateReducer.onEvent(ThermostatTemperatureAction.SetCoolSetPoint(newSetpoint))
            }

            ThermostatMode.AUTO -> {
                val currentAutoRangeEnd = stateReducer.value.autoRangeActiveEnd
                val isHeatEditSelected = currentAutoRangeEnd == ThermostatAutoRangeEnd.HEAT
                val (newHeat, newCool) = computeDisplayedRange(
                    heatSetpoint = stateReducer.value.heatSetPoint,
                    coolSetpoint = stateReducer.value.coolSetPoint,
                    minTemp = stateReducer.value.minTemperature,
                    maxTemp = stateReducer.value.maxTemperature,
                    temperatureUnit = stateReducer.value.temperatureUnit,
                    editHeat = isHeatEditSelected,
                    increase = true
                )

                stateReducer.onEvent(
                    ThermostatTemperatureAction.SetTemperatureRange(
                        newHeat,
                        newCool
                    )
                )
                saveAutoRangeEnd(currentAutoRangeEnd)
            }

            ThermostatMode.OFF,
            null -> {
                // Do nothing
            }
        }

        job?.cancel()
        job = viewModelScope.launch {
            delay(1_000)

            updateThermostatInfo()
        }
    }

    /**
     * Compares the stored string with the enum constant name, so repeated steps in the same end
     * cause no preference writes.
     */
    private fun saveAutoRangeEnd(autoRangeEnd: ThermostatAutoRangeEnd) {
        val currentValue = sharedPreferencesUtil.getString(
            SharedPreferencesUtil.Key.THERMOSTAT_AUTO_LAST_ADJUSTED_END
        )
        if (currentValue == autoRangeEnd.name) return
        sharedPreferencesUtil.setString(
            SharedPreferencesUtil.Key.THERMOSTAT_AUTO_LAST_ADJUSTED_END,
            autoRangeEnd.name
        )
    }

    /**
     * Returns null when nothing is stored or when the stored text is not a constant name, because
     * valueOf throws and runCatching turns that into null.
     */
    private fun loadAutoRangeEnd(): ThermostatAutoRangeEnd? {
        return sharedPreferencesUtil
            .getString(
                SharedPreferencesUtil.Key.THERMOSTAT_AUTO_LAST_ADJUSTED_END
            )?.let { storedValue ->
                runCatching { ThermostatAutoRangeEnd.valueOf(storedValue) }.getOrNull()
            }
    }

    /**
     * Fahrenheit rounds to whole degrees. Celsius rounds to halves by doubling: 21.3 becomes 42.6,
     * then 43, then 21.5. roundToInt rounds a tie such as 42.5 up to 43.
     */
    private fun roundToUnit(value: Double, unit: TemperatureUnit): Double {
        return when (unit) {
            TemperatureUnit.FAHRENHEIT -> value.roundToInt().toDouble()
            TemperatureUnit.CELSIUS -> (value * 2.0).roundToInt() / 2.0
        }
    }

    /**
     * A successful null result leaves state unchanged. A failure re-applies the cached info, so
     * the reducer runs again even without new data.
     */
    private fun getThermostatInfo() {
        viewModelScope.launch {
            val result = thermostatRepo.getThermostatInfo(buildingId, unitId)

            result
                .onSuccess { info -> info ?: return@onSuccess
                    applyThermostatInfo(info)
                }.onFailure { error ->
                    AppLogger.coreLogger.logInfo(
                        "Failed to fetch thermostat info: ${error.localizedMessage}"
                    )
                    error.reportError("ThermostatTemperatureViewModel")
                    // Fall back to the cached info on failure
                    thermostatRepo.thermostatInfoFlow.value?.let { info ->
                        applyThermostatInfo(info)
                    }
                }
        }
    }

    /**
     * A non-empty schedule marks the unit as having scheduled automations. A failure leaves the
     * previous flag unchanged.
     */
    private fun getThermostatSchedule() {
        viewModelScope.launch {
            val result = thermostatRepo.getThermostatSchedule(buildingId, unitId)

            result
                .onSuccess { schedule ->
                    stateReducer.onEvent(
                        ThermostatTemperatureAction.SetHasScheduledAutomations(hasScheduledAutomations = schedule.isNotEmpty())
                    )
                }.onFailure { error ->
                    AppLogger.coreLogger.logInfo(
                        "Failed to fetch thermostat schedule: ${error.localizedMessage}"
                    )
                    error.reportError("ThermostatTemperatureViewModel")
                }
        }
    }

    /**
     * A null response or a failure leaves holdUntil, the next period start and the time zone
     * unchanged.
     */
    private fun getNextUpcomingAutomationTime() {
        viewModelScope.launch {
            val result = thermostatRepo.getNextScheduledThermostatAutomationTime(
                buildingId,
                unitId
            )

            result
                .onSuccess { response -> response ?: return@onSuccess
                    // Dispatch all three fields in a single action so they are applied together.
                    stateReducer.onEvent(
                        ThermostatTemperatureAction.SetNextScheduledPeriodStart(
                            holdUntil = response.defaultHoldUntil,
                            nextScheduledPeriodStart = response.nextScheduledPeriodStart,
                            timeZone = response.timeZone
                        )
                    )
                }.onFailure { error ->
                    AppLogger.coreLogger.logInfo(
                        "Failed to fetch next scheduled thermostat automation time: " +
                            error.localizedMessage
                    )
                    error.reportError("ThermostatTemperatureViewModel")
                }
        }
    }

    companion object
}
