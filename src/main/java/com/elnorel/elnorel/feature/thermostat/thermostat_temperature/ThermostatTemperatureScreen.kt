/*
 * Shows the temperature screen for one thermostat, chosen by building and unit id, and turns user
 * actions into ThermostatTemperatureEvent values for a Koin-provided view model. The public entry
 * collects the view model's state, sends a resume event on every ON_RESUME, and passes plain
 * callbacks to the private content function. Nothing here changes the thermostat directly: each
 * tap or drag emits an event, and new values come back only through the next state. The content
 * layers a state-driven background under a column of controls and opens three bottom sheets, each
 * driven by a local flag and sheet state. Two pure helpers turn mode, connectivity and
 * temperatures into the background state and the single-target controller mode.
 */
package com.elnorel.elnorel.feature.thermostat.thermostat_temperature

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.consumeWindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.material.TopAppBar
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowBack
import androidx.compose.material.icons.outlined.LocalFireDepartment
import androidx.compose.material.icons.rounded.AcUnit
import androidx.compose.material.icons.rounded.Error
import androidx.compose.material.icons.rounded.PowerSettingsNew
import androidx.compose.material.icons.rounded.Settings
import androidx.compose.material.icons.rounded.Thermostat
import androidx.compose.material.icons.rounded.WaterDrop
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavController
import com.elnorel.elnorel.R
import com.elnorel.elnorel.model.domain.TemperatureUnit
import com.elnorel.elnorel.model.domain.ThermostatFanMode
import com.elnorel.elnorel.model.domain.ThermostatHoldType
import com.elnorel.elnorel.model.domain.ThermostatMode
import com.elnorel.elnorel.model.domain.analytics.ScreenId
import com.elnorel.elnorel.utils.TrackScreenViewEffect
import app.ui.button.SecondaryButton
import designsystem.AppTheme
import designsystem.AppThemeContainer
import java.time.LocalTime
import kotlinx.coroutines.launch
import org.koin.androidx.compose.koinViewModel
import org.koin.core.parameter.parametersOf
import bottomsheet.ThermostatFanModeSheet
import bottomsheet.ModeSelectionSheet as ThermostatModeSelectionBottomSheet
import app.thermostat.automation.AutomationScheduleBottomSheet
import app.thermostat.automation.ThermostatTemperatureViewState
import analytics.events.formatTime12Hour
import analytics.events.isAtOrAfterNowIn
import app.bmx.isFahrenheit

/**
 * Entry point for the route. The default view model is created by Koin with buildingId and unitId
 * as parameters, so a caller that passes its own view model bypasses those ids.
 */
@Composable
internal fun ThermostatTemperatureScreen(
    navController: NavController,
    buildingId: String,
    unitId: String,
    onNavigateBack: () -> Unit,
    modifier: Modifier = Modifier,
    viewModel: ThermostatTemperatureViewModel = koinViewModel(parameters = { parametersOf(buildingId, unitId) })
) {
    // collectAsStateWithLifecycle only collects while the lifecycle is at least STARTED, so the
    // state is not updated while the screen is in the background.
    val state by viewModel.state.collectAsStateWithLifecycle()
    val lifecycle = LocalLifecycleOwner.current
    // Keyed on the lifecycle owner: if the owner changes, onDispose removes the old observer
    // before a new one is added, so OnResume is never sent twice for one resume.
    DisposableEffect(lifecycle) {
        // A LifecycleEventObserver added to an already resumed lifecycle is brought up to the
        // current state, so OnResume also fires once when the screen first appears, not only on
        // later returns.
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) {
                viewModel.handleEvent(ThermostatTemperatureEvent.OnResume)
            }
        }
        lifecycle.lifecycle.addObserver(observer)
        onDispose {
            // Without this removal the observer would outlive the composition and keep calling
            // handleEvent after the screen leaves.
            lifecycle.lifecycle.removeObserver(observer)
        }
    }
    TrackScreenViewEffect(ScreenId.THERMOSTAT_TEMPERATURE)
    // Navigation to settings and schedule happens here through fixed route strings; the content
    // function only sees lambdas and so never touches the NavController.
    ThermostatTemperatureScreenContent(
        viewState = state,
        onEvent = viewModel::handleEvent,
        onSettingsClick = { navController.navigate("thermostat/settings") },
        onScheduleClick = { navController.navigate("thermostat/schedule") },
        onNavigateBack = onNavigateBack,
        modifier = modifier
    )
}

/**
 * Stateless apart from the sheet flags below: every value shown comes from viewState, and every
 * change leaves through onEvent or a navigation lambda.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun ThermostatTemperatureScreenContent(
    viewState: ThermostatTemperatureViewState,
    onEvent: (ThermostatTemperatureEvent) -> Unit,
    onSettingsClick: () -> Unit,
    onScheduleClick: () -> Unit,
    onNavigateBack: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Sheet hide() is a suspend call, so the close handlers below need this composition-bound
    // scope; it is cancelled when the content leaves composition.
    val scope = rememberCoroutineScope()
    // skipPartiallyExpanded = true makes each sheet open fully and hide straight to closed, with
    // no half-open step.
    val modeSheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    val fanSheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    val holdSheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    var showModeSheet by remember { mutableStateOf(false) }
    var showFanSheet by remember { mutableStateOf(false) }
    // The flags decide whether each sheet is in composition at all; the sheet states only drive
    // the slide animation. Both are remembered, so they survive recomposition but not removal of
    // this content.
    var showHoldSheet by remember { mutableStateOf(false) }

    AppThemeContainer {
        Scaffold(
            modifier = modifier,
        ) { innerPadding ->
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(innerPadding)
            ) {
                // Placed first in the Box so it is drawn behind the column and the sheets that
                // follow.
                TemperatureBackground(
                    state = temperatureState(
                        online = viewState.isOnline,
                        mode = viewState.thermostatMode,
                        currentTemp = viewState.currentTemperature,
                        heatTarget = viewState.heatSetPoint,
                        coolTarget = viewState.coolSetPoint
                    )
                )
                Column(
                    modifier = Modifier,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    ThermostatTopBar(
                        title = viewState.thermostatName,
                        onSettingsClick = onSettingsClick,
                        onNavigateBack = onNavigateBack
                    )

                    TemperatureAndHumidity(
                        currentTemp = viewState.currentTemperature,
                        unit = viewState.temperatureUnit,
                        humidity = viewState.humidity
                    )

                    // Offline notice sits between the readings and the controller; it is the only
                    // offline text the screen shows.
                    if (!viewState.isOnline) {
                        ContactPropertyMessage()
                    }

                    // AUTO needs two set points, so it gets the range controller with low = heat
                    // and high = cool. Every other mode gets the single-target controller.
                    if (viewState.thermostatMode == ThermostatMode.AUTO) {
                        // The controller works in Float while events carry Double, so values are
                        // widened on the way out. Here offline is shown by disabling the control
                        // through enabled.
                        ThermostatController(
                            low = viewState.heatSetPoint.toFloat(),
                            high = viewState.coolSetPoint.toFloat(),
                            minTemp = viewState.minTemperature.toFloat(),
                            maxTemp = viewState.maxTemperature.toFloat(),
                            temperatureUnit = viewState.temperatureUnit,
                            onChangeTemperatureRange = { heat, cool ->
                                onEvent(ThermostatTemperatureEvent.OnChangeTemperatureRange(heat.toDouble(), cool.toDouble()))
                            },
                            activeRangeEnd = viewState.autoRangeActiveEnd,
                            onActiveRangeEndChange = { end ->
                                onEvent(ThermostatTemperatureEvent.OnSelectAutoRangeEnd(end))
                            },
                            onClickIncrease = { onEvent(ThermostatTemperatureEvent.OnClickRaiseTemperature) },
                            onClickDecrease = { onEvent(ThermostatTemperatureEvent.OnClickLowerTemperature) },
                            modifier = Modifier.padding(horizontal = AppTheme.dimensions.spacing.large),
                            enabled = viewState.isOnline
                        )
                    } else {
                        // Shows the heat set point in HEAT and the cool set point in COOL and OFF.
                        // This overload takes no enabled flag; offline reaches it as the OFFLINE
                        // mode from ThermostatControllerModeFor.
                        ThermostatController(
                            currentTemp = (if (viewState.thermostatMode == ThermostatMode.HEAT) viewState.heatSetPoint else viewState.coolSetPoint).toFloat(),
                            minTemp = viewState.minTemperature.toFloat(),
                            maxTemp = viewState.maxTemperature.toFloat(),
                            mode = ThermostatControllerModeFor(
                                mode = viewState.thermostatMode,
                                online = viewState.isOnline,
                                currentTemp = viewState.currentTemperature,
                                heatTarget = viewState.heatSetPoint,
                                coolTarget = viewState.coolSetPoint
                            ),
                            temperatureUnit = viewState.temperatureUnit,
                            onChangeTemperature = { target ->
                                onEvent(ThermostatTemperatureEvent.OnChangeTemperature(target.toDouble()))
                            },
                            onClickIncrease = { onEvent(ThermostatTemperatureEvent.OnClickRaiseTemperature) },
                            onClickDecrease = { onEvent(ThermostatTemperatureEvent.OnClickLowerTemperature) },
                            modifier = Modifier.padding(horizontal = AppTheme.dimensions.spacing.large)
                        )
                    }

                    // Mode, fan and hold buttons are left out while offline, so none of the three
                    // sheets can be opened from this screen in that state.
                    if (viewState.isOnline) {
                        ThermostatModeButtons(
                            mode = viewState.thermostatMode,
                            fanMode = viewState.fanMode,
                            holdType = viewState.holdType,
                            holdUntil = viewState.holdUntil,
                            nextChange = viewState.nextScheduledPeriodStart,
                            scheduleEnabled = viewState.hasScheduledAutomations,
                            scheduleName = viewState.thermostatTimeZone,
                            onModeClick = { showModeSheet = true },
                            onFanClick = { showFanSheet = true },
                            onHoldClick = { showHoldSheet = true }
                        )
                    }
                }

                // Selecting a mode sends the event at once, then waits for the hide animation
                // before clearing the flag, so the sheet slides out instead of vanishing.
                // Dismissing takes the same close path without an event.
                if (showModeSheet) {
                    ThermostatModeSelectionBottomSheet(
                        currentThermostatMode = viewState.thermostatMode,
                        modes = viewState.supportedThermostatModes,
                        onSelectThermostatMode = { newMode ->
                            onEvent(ThermostatTemperatureEvent.OnSelectThermostatMode(newMode))
                            scope.launch {
                                // hide() suspends until the animation ends; the flag is cleared
                                // only after that.
                                modeSheetState.hide()
                                showModeSheet = false
                            }
                        },
                        onDismissRequest = {
                            scope.launch {
                                modeSheetState.hide()
                                showModeSheet = false
                            }
                        },
                        modifier = Modifier.consumeWindowInsets(WindowInsets.navigationBars),
                        sheetState = modeSheetState
                    )
                }

                // Same open and close pattern as the mode sheet, for the fan mode.
                if (showFanSheet) {
                    ThermostatFanModeSheet.fanModeSheet(
                        currentFanMode = viewState.fanMode,
                        onSelectFanMode = { newMode ->
                            onEvent(ThermostatTemperatureEvent.OnSelectFanMode(newMode))
                            scope.launch {
                                fanSheetState.hide()
                                showFanSheet = false
                            }
                        },
                        onDismissRequest = {
                            scope.launch {
                                fanSheetState.hide()
                                showFanSheet = false
                            }
                        },
                        modifier = Modifier.consumeWindowInsets(WindowInsets.navigationBars),
                        state = fanSheetState
                    )
                }

                // Hold and schedule sheet. It gets the same hold, next-change and time zone values
                // as the hold button below, so both describe the schedule the same way.
                if (showHoldSheet) {
                    AutomationScheduleBottomSheet(
                        selectedHoldType = viewState.holdType,
                        holdUntilTime = viewState.holdUntil,
                        nextChangeTime = viewState.nextScheduledPeriodStart,
                        isAutomationEnabled = viewState.hasScheduledAutomations,
                        thermostatTimeZone = viewState.thermostatTimeZone,
                        onClickSave = { holdType, holdUntil ->
                            onEvent(ThermostatTemperatureEvent.OnSelectHoldType(holdType, holdUntil))
                            scope.launch {
                                // Save sends hold type and end time together in one
                                // OnSelectHoldType event, then closes the sheet like the other
                                // sheets do.
                                holdSheetState.hide()
                                showHoldSheet = false
                            }
                        },
                        onClickManageAutomations = {
                            scope.launch {
                                // onScheduleClick below runs right after the launch, without
                                // waiting for hide(), so navigation starts while the sheet is
                                // still animating out.
                                holdSheetState.hide()
                                showHoldSheet = false
                            }
                            onScheduleClick()
                        },
                        onDismissRequest = {
                            scope.launch {
                                holdSheetState.hide()
                                showHoldSheet = false
                            }
                        },
                        modifier = Modifier.consumeWindowInsets(WindowInsets.navigationBars),
                        sheetState = holdSheetState
                    )
                }
            }
        }
    }
}

/**
 * White icon and text on the temperature background. The icon has no contentDescription, so screen
 * readers read only the message.
 */
@Composable
private fun ContactPropertyMessage() {
    Row(
        modifier = Modifier.padding(
            start = AppTheme.dimensions.spacing.medium,
            top = 0.dp,
            end = AppTheme.dimensions.spacing.medium,
            bottom = AppTheme.dimensions.spacing.large
        ),
        horizontalArrangement = Arrangement.spacedBy(AppTheme.dimensions.spacing.small),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Icon(
            imageVector = Icons.Rounded.Error,
            contentDescription = null,
            tint = Color.White
        )
        Text(
            text = stringResource(R.string.thermostat_temperature_offline_message),
            color = Color.White,
            style = AppTheme.typography.body
        )
    }
}

/**
 * Shows the room reading and, when present, the humidity, each with an icon.
 */
@Composable
private fun TemperatureAndHumidity(
    currentTemp: Double,
    unit: TemperatureUnit,
    humidity: Int?
) {
    // Fahrenheit is cut to a whole number with toInt(), which drops the fraction: 71.9 shows as 71
    // and -0.5 as 0. Celsius passes the full Double, so its precision is set by the Celsius format
    // string.
    val tempText = if (unit.isFahrenheit()) {
        stringResource(
            R.string.format_current_temperature_fahrenheit,
            currentTemp.toInt()
        )
    } else {
        stringResource(
            R.string.format_current_temperature_celsius,
            currentTemp
        )
    }

    Row(
        modifier = Modifier.padding(
            start = AppTheme.dimensions.spacing.large,
            top = AppTheme.dimensions.spacing.extraLarge,
            end = AppTheme.dimensions.spacing.large,
            bottom = AppTheme.dimensions.spacing.large
        ),
        horizontalArrangement = Arrangement.spacedBy(AppTheme.dimensions.spacing.medium),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(AppTheme.dimensions.spacing.small),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Icon(
                imageVector = Icons.Rounded.Thermostat,
                contentDescription = null,
                tint = Color.White
            )
            Text(
                text = tempText,
                color = Color.White,
                style = AppTheme.typography.body
            )
        }
        // A null humidity hides the whole humidity group, icon included, so the row then holds
        // only the temperature.
        if (humidity != null) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(AppTheme.dimensions.spacing.small),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Icon(
                    imageVector = Icons.Rounded.WaterDrop,
                    contentDescription = null,
                    tint = Color.White
                )
                Text(
                    text = stringResource(
                        R.string.format_humidity_percentage,
                        humidity
                    ),
                    color = Color.White,
                    style = AppTheme.typography.body
                )
            }
        }
    }
}

/**
 * Draws the mode and fan buttons side by side, with the hold button under them; each button only
 * reports a click.
 */
@Composable
private fun ThermostatModeButtons(
    mode: ThermostatMode,
    fanMode: ThermostatFanMode,
    holdType: ThermostatHoldType,
    holdUntil: LocalTime?,
    nextChange: LocalTime?,
    scheduleEnabled: Boolean,
    scheduleName: String,
    onModeClick: () -> Unit,
    onFanClick: () -> Unit,
    onHoldClick: () -> Unit,
) {
    Column(
        verticalArrangement = Arrangement.spacedBy(AppTheme.dimensions.spacing.medium),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Row(
            modifier = Modifier.padding(
                start = AppTheme.dimensions.spacing.large,
                top = AppTheme.dimensions.spacing.large,
                end = AppTheme.dimensions.spacing.large,
                bottom = 0.dp
            ),
            horizontalArrangement = Arrangement.spacedBy(AppTheme.dimensions.spacing.medium),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Mode icon and color come from two separate when blocks. The icon block lists every
            // mode with no else, so a new ThermostatMode will not compile until it gets an icon.
            // The color block only singles out HEAT and COOL.
            val modeLabel = stringResource(mode.stringRes)
            val modeIcon: ImageVector = when (mode) {
                ThermostatMode.HEAT -> Icons.Outlined.LocalFireDepartment
                ThermostatMode.COOL -> Icons.Rounded.AcUnit
                ThermostatMode.AUTO -> ImageVector.vectorResource(R.drawable.rotate_auto)
                ThermostatMode.OFF -> Icons.Rounded.PowerSettingsNew
            }
            // AUTO and OFF share the neutral secondary text color; only HEAT and COOL get their
            // own color.
            val modeColor = when (mode) {
                ThermostatMode.HEAT -> AppTheme.colors.heat
                ThermostatMode.COOL -> AppTheme.colors.cool
                else -> AppTheme.colors.neutral.textSecondary
            }
            SecondaryButton(
                text = modeLabel,
                onClick = onModeClick,
                leadingIcon = modeIcon,
                leadingIconColor = modeColor
            )
            // Exhaustive over ThermostatFanMode with no else, so a new fan mode needs a label here
            // before it will compile.
            val fanLabel = when (fanMode) {
                ThermostatFanMode.AUTO -> stringResource(R.string.fan_auto)
                ThermostatFanMode.ALWAYS_ON -> stringResource(R.string.fan_always_on)
                ThermostatFanMode.CIRCULATE -> stringResource(R.string.fan_circulate)
            }
            SecondaryButton(
                text = fanLabel,
                onClick = onFanClick
            )
        }
        // The label is chosen in this order: no schedule first, then by hold type. For example,
        // with scheduleEnabled false the button says there is no automated schedule, even while a
        // HOLD_UNTIL hold is set.
        val holdLabel = if (!scheduleEnabled) {
            stringResource(R.string.no_automated_schedule)
        } else {
            when (holdType) {
                // NO_HOLD with a next change at 18:30: if isAtOrAfterNowIn returns true for 18:30
                // in the thermostat's time zone, the "at" text is used, otherwise the "tomorrow
                // at" text. With no next change, a plain following-schedule text is shown.
                ThermostatHoldType.NO_HOLD -> {
                    if (nextChange != null) {
                        val nextTimeFormatted = nextChange.formatTime12Hour()
                        val isSameDay = nextChange.isAtOrAfterNowIn(scheduleName)
                        if (isSameDay) {
                            stringResource(R.string.thermostat_temperature_next_automated_change_at, nextTimeFormatted)
                        } else {
                            stringResource(R.string.thermostat_temperature_next_automated_change_tomorrow_at, nextTimeFormatted)
                        }
                    } else {
                        stringResource(R.string.thermostat_temperature_following_automated_schedule)
                    }
                }
                // Same day-or-tomorrow choice as above, applied to the hold end time.
                ThermostatHoldType.HOLD_UNTIL -> {
                    if (holdUntil != null) {
                        val holdTimeFormatted = holdUntil.formatTime12Hour()
                        val isSameDay = holdUntil.isAtOrAfterNowIn(scheduleName)
                        if (isSameDay) {
                            stringResource(R.string.thermostat_temperature_automation_paused_until, holdTimeFormatted)
                        } else {
                            stringResource(R.string.thermostat_temperature_automation_paused_until_tomorrow, holdTimeFormatted)
                        }
                    } else {
                        // A HOLD_UNTIL without an end time still uses the "paused until" text,
                        // with "--:--" in place of the time.
                        stringResource(R.string.thermostat_temperature_automation_paused_until, "--:--")
                    }
                }
                else -> stringResource(R.string.automation_paused_indefinitely)
            }
        }
        SecondaryButton(
            text = holdLabel,
            onClick = onHoldClick
        )
    }
}

/**
 * Back and settings buttons with the centered thermostat name between them.
 */
@Composable
private fun ThermostatTopBar(
    title: String,
    onSettingsClick: () -> Unit,
    onNavigateBack: () -> Unit,
) {
    // A Material 2 TopAppBar made transparent, with no elevation shadow, so the temperature
    // background shows through.
    TopAppBar(
        backgroundColor = Color.Transparent,
        elevation = 0.dp
    ) {
        IconButton(onClick = onNavigateBack) {
            Icon(
                imageVector = Icons.AutoMirrored.Rounded.ArrowBack,
                contentDescription = null,
                tint = Color.White
            )
        }
        // weight(1f) gives the title all the space between the two icons; a long name stays on one
        // line and ends with an ellipsis.
        Text(
            text = title,
            modifier = Modifier.weight(1f),
            color = Color.White,
            textAlign = TextAlign.Center,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
            style = AppTheme.typography.title
        )
        IconButton(onClick = onSettingsClick) {
            Icon(
                imageVector = Icons.Rounded.Settings,
                contentDescription = null,
                tint = Color.White
            )
        }
    }
}

// Offline always wins; otherwise "set to" means the room is already past the target.
private fun ThermostatControllerModeFor(
    mode: ThermostatMode,
    online: Boolean,
    currentTemp: Double,
    heatTarget: Double,
    coolTarget: Double
): ThermostatControllerMode {
    // Offline is checked before mode, so an offline HEAT thermostat shows OFFLINE, never a heating
    // state.
    if (!online) {
        return ThermostatControllerMode.OFFLINE
    }
    return when {
        // Strict comparison: with heat target 70, a room at 72 gives HEAT_SET_TO, while 70 or 68
        // gives HEATING_TO. A room exactly at the target therefore still counts as heating.
        mode == ThermostatMode.HEAT ->
            if (currentTemp > heatTarget) ThermostatControllerMode.HEAT_SET_TO else ThermostatControllerMode.HEATING_TO
        // With cool target 75, a room at 74 gives COOLING_SET_TO, while 75 or 78 gives COOLING_TO,
        // so equality counts as cooling.
        mode == ThermostatMode.COOL ->
            if (currentTemp < coolTarget) ThermostatControllerMode.COOLING_SET_TO else ThermostatControllerMode.COOLING_TO
        // OFF and every other mode, AUTO included, map to OFF. The screen only calls this in the
        // non-AUTO branch, so AUTO is not reached from there.
        mode == ThermostatMode.OFF -> ThermostatControllerMode.OFF
        else -> ThermostatControllerMode.OFF
    }
}

// Background state; an offline thermostat is always shown as off.
private fun temperatureState(
    online: Boolean,
    mode: ThermostatMode,
    currentTemp: Double,
    heatTarget: Double,
    coolTarget: Double
): TemperatureState {
    // Checked before mode, so an offline thermostat gets the OFF background whatever mode it
    // reports.
    if (!online) {
        return TemperatureState.OFF
    }
    // Exhaustive over ThermostatMode with no else: adding a mode is a compile error here until it
    // gets a background state. HEAT and COOL use the same strict comparisons as
    // ThermostatControllerModeFor, so background and controller agree on when the room is at
    // temperature.
    return when (mode) {
        ThermostatMode.HEAT ->
            if (currentTemp > heatTarget) TemperatureState.AT_TEMP else TemperatureState.HEATING
        ThermostatMode.COOL ->
            if (currentTemp < coolTarget) TemperatureState.AT_TEMP else TemperatureState.COOLING
        // AUTO gets its own background state and is never compared with either set point.
        ThermostatMode.AUTO -> TemperatureState.AUTO
        ThermostatMode.OFF -> TemperatureState.OFF
    }
}
