/*
 * Jetpack Compose screen for editing a thermostat's automation schedule, which is a list of
 * automations, each with repeat days and a list of steps. ThermostatScheduleScreen gets its view
 * model from Koin, collects the view model's state and passes it to ThermostatScheduleContent
 * along with the event handler and a flow of error messages. Tapping a step's underlined field
 * stores the automation and step indexes in local state and opens the matching sheet or picker.
 * That overlay's confirm callback sends an action carrying those indexes back through onAction, so
 * the schedule is never changed locally. Saving goes through a confirmation dialog, a loading
 * sheet stays up while the state reports saving, and every message on the error flow opens an
 * error sheet.
 */
@file:OptIn(ExperimentalMaterial3Api::class, ExperimentalMaterialApi::class, ExperimentalLayoutApi::class)

package com.elnorel.elnorel.feature.thermostat.thermostat_schedule

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.consumeWindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.DismissDirection
import androidx.compose.material.DismissValue
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.FractionalThreshold
import androidx.compose.material.SwipeToDismiss
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Add
import androidx.compose.material.icons.rounded.Check
import androidx.compose.material.icons.rounded.KeyboardArrowDown
import androidx.compose.material.icons.rounded.MoreHoriz
import androidx.compose.material.rememberDismissState
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import app.ui.button.BmxIconButton
import app.ui.button.SecondaryButton as BmxSecondaryButton
import app.ui.button.BmxPrimaryIconButton as PrimaryIconButton
import app.ui.button.BmxSecondaryIconButton as SecondaryIconButton
import com.elnorel.elnorel.R
import com.elnorel.elnorel.component.TimePickerMinuteIncrement
import com.elnorel.elnorel.component.bottom_sheet.BmxTemperatureSelectionBottomSheet as TemperatureSelectionBottomSheet
import com.elnorel.elnorel.component.button.SecondaryIconButtonSize
import com.elnorel.elnorel.feature.thermostat.thermostat_schedule.ThermostatScheduleAction.OnClickAddAutomation
import com.elnorel.elnorel.feature.thermostat.thermostat_schedule.ThermostatScheduleAction.OnClickAddAutomationStep
import com.elnorel.elnorel.feature.thermostat.thermostat_schedule.ThermostatScheduleAction.OnClickRemoveAutomation
import com.elnorel.elnorel.feature.thermostat.thermostat_schedule.ThermostatScheduleAction.OnSwipeRemoveAutomationStep as OnClickRemoveAutomationStep
import com.elnorel.elnorel.feature.thermostat.thermostat_schedule.ThermostatScheduleAction.OnClickSaveAutomationSchedule
import com.elnorel.elnorel.feature.thermostat.thermostat_schedule.ThermostatScheduleAction.OnConfirmAutomationDaysSelection
import com.elnorel.elnorel.feature.thermostat.thermostat_schedule.ThermostatScheduleAction.OnConfirmAutomationStepCoolSetPoint
import com.elnorel.elnorel.feature.thermostat.thermostat_schedule.ThermostatScheduleAction.OnConfirmAutomationStepFanMode
import com.elnorel.elnorel.feature.thermostat.thermostat_schedule.ThermostatScheduleAction.OnConfirmAutomationStepHeatSetPoint
import com.elnorel.elnorel.feature.thermostat.thermostat_schedule.ThermostatScheduleAction.OnConfirmAutomationStepPeriod
import com.elnorel.elnorel.feature.thermostat.thermostat_schedule.ThermostatScheduleAction.OnConfirmAutomationStepThermostatMode
import com.elnorel.elnorel.feature.thermostat.thermostat_schedule.ThermostatScheduleAction.OnConfirmAutomationStepTimeOfDay
import com.elnorel.elnorel.model.domain.TemperatureUnit
import com.elnorel.elnorel.model.domain.ThermostatAutomation
import com.elnorel.elnorel.model.domain.ThermostatMode
import com.elnorel.elnorel.model.domain.analytics.ScreenId
import com.elnorel.elnorel.model.domain.selectedDays
import com.elnorel.elnorel.model.domain.selectedPeriods
import com.elnorel.elnorel.utils.TrackScreenViewEffect
import component.divider as HorizontalDivider
import components.TimePickerDialog
import analytics.events.asAbbreviatedList
import analytics.events.formatTime12Hour
import extensions.underline
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import org.koin.androidx.compose.koinViewModel
import org.koin.core.parameter.parametersOf
import app.thermostat.schedule.SelectPeriodBottomSheet
import app.thermostat.schedule.ThermostatScheduleViewState
import bottomsheet.ConfigurableBottomSheet as BmxConfigurableBottomSheet
import bottomsheet.BmxLoadingBottomSheet
import bottomsheet.BmxMultiDaySelectBottomSheet
import bottomsheet.ThermostatFanModeSheet.fanModeSheet as BmxThermostatFanModeSheet
import bottomsheet.ModeSelectionSheet as BmxThermostatModeSheet
import theme.BmxTheme
import theme.ButterflyTheme
import topbar.TopBarWithActionIcon
import java.util.Locale

/**
 * Entry composable. buildingId and unitId reach the view model only as Koin parameters to its
 * factory, so a caller passing its own model makes them unused. The content below receives the
 * state value and callbacks rather than the view model itself.
 */
@Composable
fun ThermostatScheduleScreen(
    buildingId: String,
    unitId: String,
    onNavigateBack: () -> Unit,
    modifier: Modifier = Modifier,
    model: ThermostatScheduleViewModel = koinViewModel(
        parameters = { parametersOf(buildingId, unitId) },
    ),
) {
    // collectAsStateWithLifecycle collects only while the lifecycle is at least STARTED, so state
    // updates pause while the screen is in the background.
    val state = model.state.collectAsStateWithLifecycle()

    TrackScreenViewEffect(ScreenId.THERMOSTAT_SCHEDULE)

    // Each emission of model.actions is turned into its message string through the single
    // ScheduleUiState.Loaded branch. The map call builds a new Flow object on each recomposition,
    // but the content only collects the one it received first.
    ThermostatScheduleContent(
        modifier = modifier,
        schedule = state.value,
        onAction = model::onEvent,
        onBack = onNavigateBack,
        events = model.actions.map { when (it) { is ScheduleUiState.Loaded -> it.message } },
    )
}

/**
 * Holds the view-only state for this screen: one visibility flag per overlay, the indexes of the
 * automation and step being edited, and a sheet state per sheet. It renders either the empty state
 * or the list and composes every overlay whose flag is set. The index fields are read when an
 * overlay composes and again when it confirms, so they must still point at an existing automation
 * and step at both moments.
 */
@Composable
private fun ThermostatScheduleContent(
    modifier: Modifier,
    schedule: ThermostatScheduleViewState,
    onAction: (ThermostatScheduleAction) -> Unit,
    onBack: () -> Unit,
    events: Flow<String>,
) {
    // Sheet hide() is a suspend function, so every close path launches on this scope and clears
    // the visibility flag only after the hide animation finishes.
    val scope = rememberCoroutineScope()

    // The days sheet skips the partially expanded state and opens at full height.
    val daysSheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    // The period, mode, fan, loading and error sheets keep the default and may rest half open.
    val periodSheetState = rememberModalBottomSheetState()
    val modeSheetState = rememberModalBottomSheetState()
    val fanSheetState = rememberModalBottomSheetState()
    // The cool and heat temperature sheets also skip the half-open state. Their modifiers add
    // status bar padding so the full-height sheet stays below the status bar.
    val coolSheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    val heatSheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    val loadingSheetState = rememberModalBottomSheetState()
    val errorSheetState = rememberModalBottomSheetState()

    // Only opens the confirmation dialog. The top bar's check button sets this flag instead of
    // saving directly.
    var isConfirmSaveDialogVisible by remember { mutableStateOf(false) }

    // Each flag from here down is set by a click handler in the list and cleared by that overlay's
    // own confirm or dismiss path. Because these use remember rather than a saveable holder, they
    // reset to false when the activity is recreated.
    var isAutomationDaysSheetVisible by remember { mutableStateOf(false) }

    var isAutomationStepPeriodSheetVisible by remember { mutableStateOf(false) }

    var isAutomationStepTimeOfDayPickerVisible by remember { mutableStateOf(false) }

    var isAutomationModeSheetVisible by remember { mutableStateOf(false) }

    var isAutomationFanSheetVisible by remember { mutableStateOf(false) }

    var isAutomationCoolSheetVisible by remember { mutableStateOf(false) }

    var isAutomationHeatSheetVisible by remember { mutableStateOf(false) }

    var isErrorSheetVisible by remember { mutableStateOf(false) }

    // Latest message from the events flow. It starts empty and is only displayed while
    // isErrorSheetVisible is true.
    var modalError by remember { mutableStateOf("") }

    // Position in schedule.automationSchedule of the automation an overlay edits. It defaults to 0
    // and is overwritten by every list click handler before a flag is raised.
    var selectedAutomationIndex by remember { mutableIntStateOf(0) }

    // Position within that automation's steps. It is only meaningful together with
    // selectedAutomationIndex and is set by the step handlers, not by onEdit.
    var selectedAutomationStepIndex by remember { mutableIntStateOf(0) }

    // Shared by the top bar, which receives it as state, and by the LazyColumn, which also uses it
    // for the scroll to a new automation.
    val listState = rememberLazyListState()

    // Keyed on Unit, so a single collector runs for as long as this composable is composed. Each
    // message overwrites modalError and raises the error sheet; if the sheet is already open, it
    // simply shows the newer text.
    LaunchedEffect(Unit) {
        events.collect { error ->
            modalError = error
            isErrorSheetVisible = true
        }
    }

    // Everything below, including the top bar, the list, the dialog and every sheet, is composed
    // inside ButterflyTheme.
    ButterflyTheme {
        // The Scaffold consumes only the status bar inset. Each sheet consumes the navigation bar
        // inset through its own modifier.
        Scaffold(
            modifier = modifier.windowInsetsPadding(WindowInsets.statusBars),
            containerColor = BmxTheme.colors.background.primary,
            topBar = {
                TopBarWithActionIcon(
                    actionIcon = {
                        PrimaryIconButton(
                            onClick = { isConfirmSaveDialogVisible = true },
                            icon = Icons.Rounded.Check,
                            contentDescription = stringResource(R.string.save),
                            enabled = schedule.isSaveAutomationEnabled,
                        )
                    },
                    state = listState,
                    title = stringResource(R.string.automation),
                    onBackClick = onBack,
                    content = {
                        AddAutomationHeader(
                            onAdd = { onAction(OnClickAddAutomation) },
                        )
                    },
                )
            },
        ) { innerPadding ->
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(innerPadding)
            ) {
                Column {
                    // An empty schedule shows the empty state instead of the list. The overlays
                    // below still compose independently of this branch.
                    if (schedule.automationSchedule.isEmpty()) {
                        EmptyState()
                    } else {
                        // Remembered inside the else branch, so it restarts at the current size
                        // whenever the list goes from empty to non-empty. A first automation
                        // therefore never triggers the scroll.
                        var automationCount by remember { mutableIntStateOf(schedule.automationSchedule.size) }

                        // Scroll to a newly added automation
                        LaunchedEffect(schedule.automationSchedule.size) {
                            // Only growth scrolls. For example, with a count of 2 and a new size
                            // of 3, the list animates to index 2 and the count becomes 3. Going
                            // from 3 to 2 just updates the count.
                            if (schedule.automationSchedule.size > automationCount) {
                                listState.animateScrollToItem(schedule.automationSchedule.lastIndex)
                            }
                            automationCount = schedule.automationSchedule.size
                        }

                        // The horizontal padding sits on the LazyColumn itself, and the bottom
                        // content padding leaves space after the last card.
                        LazyColumn(
                            modifier = Modifier
                                .padding(horizontal = BmxTheme.dimens.spacing.lg),
                            state = listState,
                            contentPadding = PaddingValues(bottom = BmxTheme.dimens.spacing.xl),
                        ) {
                            // Items are keyed by position, not by identity. After removing index
                            // 1, the automation that was at index 2 takes key 1 and inherits the
                            // per-item remembered state held at that position, such as the open
                            // flag of its menu.
                            itemsIndexed(
                                items = schedule.automationSchedule,
                                key = { index, _ -> index },
                            ) { index, automation ->
                                AutomationItem(
                                    automation = automation,
                                    unit = schedule.temperatureUnit,
                                    onAddStep = { onAction(OnClickAddAutomationStep(index)) },
                                    onRemove = { onAction(OnClickRemoveAutomation(index)) },
                                    onEdit = {
                                        selectedAutomationIndex = index
                                        isAutomationDaysSheetVisible = true
                                    },
                                    onStepTime = { stepIndex ->
                                        selectedAutomationIndex = index
                                        selectedAutomationStepIndex = stepIndex
                                        isAutomationStepTimeOfDayPickerVisible = true
                                    },
                                    onStepMode = { stepIndex ->
                                        selectedAutomationIndex = index
                                        selectedAutomationStepIndex = stepIndex
                                        isAutomationModeSheetVisible = true
                                    },
                                    onStepFan = { stepIndex ->
                                        selectedAutomationIndex = index
                                        selectedAutomationStepIndex = stepIndex
                                        isAutomationFanSheetVisible = true
                                    },
                                    onStepEdit = { stepIndex ->
                                        selectedAutomationIndex = index
                                        selectedAutomationStepIndex = stepIndex
                                        isAutomationStepPeriodSheetVisible = true
                                    },
                                    onStepTemp = { stepIndex, mode ->
                                        selectedAutomationIndex = index
                                        selectedAutomationStepIndex = stepIndex
                                        if (mode == ThermostatMode.HEAT) {
                                            // Only an explicit HEAT request opens the heat sheet.
                                            // Every other mode passed in falls through to the cool
                                            // sheet.
                                            isAutomationHeatSheetVisible = true
                                        } else {
                                            isAutomationCoolSheetVisible = true
                                        }
                                    },
                                    onStepRemove = { stepIndex ->
                                        onAction(OnClickRemoveAutomationStep(index, stepIndex))
                                    },
                                )
                            }
                        }
                    }
                }

                // The days sheet edits the automation at selectedAutomationIndex. Days taken by
                // other automations are passed as unavailable.
                if (isAutomationDaysSheetVisible) {
                    val selectedDays = schedule.automationSchedule[selectedAutomationIndex].days
                    // The schedule's selected days minus this automation's own days. If
                    // selectedDays() yields Mon, Tue and Wed and this automation has Mon and Tue,
                    // only Wed is passed as unavailable, so the automation can keep or drop its
                    // own days.
                    val unavailableDays = schedule.automationSchedule.selectedDays() - selectedDays.toSet()
                    BmxMultiDaySelectBottomSheet(
                        selectedDays,
                        { days ->
                            onAction(OnConfirmAutomationDaysSelection(days, selectedAutomationIndex))
                            // The action is sent immediately with the index read at tap time. The
                            // flag is cleared only after the hide animation, so the sheet leaves
                            // composition once it is off screen.
                            scope.launch {
                                daysSheetState.hide()
                                isAutomationDaysSheetVisible = false
                            }
                        },
                        {
                            // Dismissing runs the same hide-then-clear sequence but sends no
                            // action, so the schedule is unchanged.
                            scope.launch {
                                daysSheetState.hide()
                                isAutomationDaysSheetVisible = false
                            }
                        },
                        Modifier.consumeWindowInsets(WindowInsets.navigationBars),
                        daysSheetState,
                        unavailableDays,
                        stringResource(R.string.thermostat_schedule_day_selection_message),
                    )
                }
                // Edits the period of a single step. Periods used by the automation's other steps
                // are offered as unavailable, which works together with the rule of at most one
                // step per period.
                if (isAutomationStepPeriodSheetVisible) {
                    val automation = schedule.automationSchedule[selectedAutomationIndex]
                    val step = automation.steps[selectedAutomationStepIndex]
                    // The second argument is the automation's selected periods with this step's
                    // own period removed, so the current choice stays selectable.
                    SelectPeriodBottomSheet(
                        step.period,
                        automation.selectedPeriods() - step.period,
                        { period ->
                            onAction(
                                OnConfirmAutomationStepPeriod(
                                    period,
                                    selectedAutomationIndex,
                                    selectedAutomationStepIndex,
                                )
                            )
                            // Confirm and dismiss both hide the period sheet before clearing its
                            // flag. Only confirm sends OnConfirmAutomationStepPeriod.
                            scope.launch {
                                periodSheetState.hide()
                                isAutomationStepPeriodSheetVisible = false
                            }
                        },
                        {
                            scope.launch {
                                periodSheetState.hide()
                                isAutomationStepPeriodSheetVisible = false
                            }
                        },
                        Modifier.consumeWindowInsets(WindowInsets.navigationBars),
                        periodSheetState,
                    )
                }
                // The time picker is a dialog, not a sheet, so there is no sheet state to animate
                // and the flag is cleared directly. It opens on the step's current hour and
                // minute.
                if (isAutomationStepTimeOfDayPickerVisible) {
                    val timeOfDay =
                        schedule.automationSchedule[selectedAutomationIndex].steps[selectedAutomationStepIndex].timeOfDay
                    // The picker is given the FIFTEEN minute increment. The chosen hour and minute
                    // are sent as separate values with both indexes.
                    TimePickerDialog(
                        timeOfDay.hour,
                        timeOfDay.minute,
                        { hour, minute ->
                            onAction(
                                OnConfirmAutomationStepTimeOfDay(
                                    hour,
                                    minute,
                                    selectedAutomationIndex,
                                    selectedAutomationStepIndex,
                                )
                            )
                            // The dialog closes in the same click that sends the action, with no
                            // animation step.
                            isAutomationStepTimeOfDayPickerVisible = false
                        },
                        { isAutomationStepTimeOfDayPickerVisible = false },
                        TimePickerMinuteIncrement.FIFTEEN,
                    )
                }
                // The mode sheet starts from the step's current mode and is limited to
                // schedule.supportedThermostatModes.
                if (isAutomationModeSheetVisible) {
                    val mode =
                        schedule.automationSchedule[selectedAutomationIndex].steps[selectedAutomationStepIndex].mode
                    BmxThermostatModeSheet(
                        mode,
                        { newMode ->
                            onAction(
                                OnConfirmAutomationStepThermostatMode(
                                    newMode,
                                    selectedAutomationIndex,
                                    selectedAutomationStepIndex,
                                )
                            )
                            scope.launch {
                                modeSheetState.hide()
                                isAutomationModeSheetVisible = false
                            }
                        },
                        {
                            scope.launch {
                                modeSheetState.hide()
                                isAutomationModeSheetVisible = false
                            }
                        },
                        Modifier.consumeWindowInsets(WindowInsets.navigationBars),
                        modeSheetState,
                        schedule.supportedThermostatModes,
                    )
                }
                // The fan sheet starts from the step's current fan mode. Its confirm sends the new
                // fan mode with both indexes.
                if (isAutomationFanSheetVisible) {
                    val fanMode =
                        schedule.automationSchedule[selectedAutomationIndex].steps[selectedAutomationStepIndex].fanMode
                    BmxThermostatFanModeSheet(
                        fanMode,
                        { newFanMode ->
                            onAction(
                                OnConfirmAutomationStepFanMode(
                                    newFanMode,
                                    selectedAutomationIndex,
                                    selectedAutomationStepIndex,
                                )
                            )
                            scope.launch {
                                fanSheetState.hide()
                                isAutomationFanSheetVisible = false
                            }
                        },
                        {
                            scope.launch {
                                fanSheetState.hide()
                                isAutomationFanSheetVisible = false
                            }
                        },
                        Modifier.consumeWindowInsets(WindowInsets.navigationBars),
                        fanSheetState,
                    )
                }
                // Opened for every step mode except an explicit heat request. The range comes from
                // the schedule's min and max temperature, and the initial value is the step's cool
                // set point.
                if (isAutomationCoolSheetVisible) {
                    val step = schedule.automationSchedule[selectedAutomationIndex].steps[selectedAutomationStepIndex]
                    // The confirm lambda takes a Double, which is sent unchanged as the new cool
                    // set point.
                    TemperatureSelectionBottomSheet(
                        schedule.minTemperature,
                        schedule.maxTemperature,
                        step.coolSetPoint,
                        schedule.temperatureUnit,
                        { temperature: Double ->
                            onAction(
                                OnConfirmAutomationStepCoolSetPoint(
                                    temperature,
                                    selectedAutomationIndex,
                                    selectedAutomationStepIndex,
                                )
                            )
                            scope.launch {
                                coolSheetState.hide()
                                isAutomationCoolSheetVisible = false
                            }
                        },
                        {
                            scope.launch {
                                coolSheetState.hide()
                                isAutomationCoolSheetVisible = false
                            }
                        },
                        Modifier
                            .windowInsetsPadding(WindowInsets.statusBars)
                            .consumeWindowInsets(WindowInsets.navigationBars),
                        coolSheetState,
                    )
                }
                // Heat editing uses the same min and max range as cooling but starts from
                // heatSetPoint and sends OnConfirmAutomationStepHeatSetPoint.
                if (isAutomationHeatSheetVisible) {
                    val step = schedule.automationSchedule[selectedAutomationIndex].steps[selectedAutomationStepIndex]
                    TemperatureSelectionBottomSheet(
                        schedule.minTemperature,
                        schedule.maxTemperature,
                        step.heatSetPoint,
                        schedule.temperatureUnit,
                        { temperature: Double ->
                            onAction(
                                OnConfirmAutomationStepHeatSetPoint(
                                    temperature,
                                    selectedAutomationIndex,
                                    selectedAutomationStepIndex,
                                )
                            )
                            scope.launch {
                                heatSheetState.hide()
                                isAutomationHeatSheetVisible = false
                            }
                        },
                        {
                            scope.launch {
                                heatSheetState.hide()
                                isAutomationHeatSheetVisible = false
                            }
                        },
                        Modifier
                            .windowInsetsPadding(WindowInsets.statusBars)
                            .consumeWindowInsets(WindowInsets.navigationBars),
                        heatSheetState,
                    )
                }
                // Confirming sends the save action and closes the dialog in the same click.
                // Progress and errors then come from the state and the events flow.
                if (isConfirmSaveDialogVisible) {
                    ConfirmSaveAutomationDialog(
                        onConfirm = {
                            onAction(OnClickSaveAutomationSchedule)
                            isConfirmSaveDialogVisible = false
                        },
                        onDismiss = { isConfirmSaveDialogVisible = false },
                    )
                }
                // Driven only by schedule.isSaving, with no local flag. The loading sheet leaves
                // composition as soon as the state reports the save finished, without a hide call
                // here.
                if (schedule.isSaving) {
                    BmxLoadingBottomSheet(
                        title = stringResource(R.string.updating) + "...",
                        modifier = Modifier.consumeWindowInsets(WindowInsets.navigationBars),
                        sheetState = loadingSheetState,
                    )
                }
                // Shows modalError under a fixed title. Both the OK button and dismissing close
                // the sheet.
                if (isErrorSheetVisible) {
                    BmxConfigurableBottomSheet(
                        Modifier.consumeWindowInsets(WindowInsets.navigationBars),
                        errorSheetState,
                        stringResource(R.string.an_error_occurred),
                        modalError,
                        stringResource(R.string.ok),
                        onPrimary = {
                            scope.launch {
                                // The flag is cleared only after hide completes, so the sheet
                                // animates out before it is removed.
                                errorSheetState.hide()
                                isErrorSheetVisible = false
                            }
                        },
                        onDismiss = {
                            scope.launch {
                                // Dismissing the error sheet follows the same order as the OK
                                // button.
                                errorSheetState.hide()
                                isErrorSheetVisible = false
                            }
                        },
                    )
                }
            }
        }
    }
}

/**
 * Draws one automation: a header row with its days and an overflow menu, then a card with the
 * repeat button, the step rows and an add-step button. The caller's callbacks are already bound to
 * this automation's index; this function adds only the step index.
 */
@Composable
private fun AutomationItem(
    automation: ThermostatAutomation,
    unit: TemperatureUnit,
    onAddStep: () -> Unit,
    onRemove: () -> Unit,
    onEdit: () -> Unit,
    onStepTime: (Int) -> Unit,
    onStepMode: (Int) -> Unit,
    onStepFan: (Int) -> Unit,
    onStepEdit: (Int) -> Unit,
    onStepTemp: (Int, ThermostatMode) -> Unit,
    onStepRemove: (Int) -> Unit,
) {
    // Per-item flag for the overflow menu. Because list items are keyed by position, it belongs to
    // the position rather than to the automation.
    var menuOpen by remember { mutableStateOf(false) }

    Column(
        modifier = Modifier
            .padding(vertical = BmxTheme.dimens.spacing.sm),
    ) {
        Row(
            modifier = Modifier.padding(vertical = BmxTheme.dimens.spacing.xs),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // An automation with no days shows a placeholder label in the muted color. Otherwise
            // it shows the abbreviated list of its days.
            val days = if (automation.days.isEmpty())
                stringResource(R.string.new_automation)
            else automation.days.asAbbreviatedList()

            Text(
                text = days,
                modifier = Modifier.weight(1f),
                color = if (automation.days.isEmpty())
                    BmxTheme.colors.onSurfaceVariant
                else BmxTheme.colors.onSurface,
                style = BmxTheme.typography.labelLarge,
            )
            Box {
                // Opens the menu rather than removing. Its content description is the remove label
                // because removing is the menu's only entry.
                BmxIconButton(
                    onClick = { menuOpen = true },
                    icon = Icons.Rounded.MoreHoriz,
                    contentDescription = stringResource(R.string.remove)
                )

                RemoveAutomationDropDown(
                    onRemove = onRemove,
                    expanded = menuOpen,
                    onDismiss = { menuOpen = false },
                )
            }
        }

        Card(
            shape = BmxTheme.shapes.medium,
            colors = CardDefaults.cardColors(containerColor = BmxTheme.colors.surface.sheet)
        ) {
            Column(
                modifier = Modifier.padding(BmxTheme.dimens.spacing.lg),
            ) {
                Row(
                    modifier = Modifier.padding(bottom = BmxTheme.dimens.spacing.lg),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text(
                        text = stringResource(R.string.repeats),
                        modifier = Modifier.weight(1f),
                        color = BmxTheme.colors.onSurface,
                        style = BmxTheme.typography.bodyMedium,
                    )
                    // The label depends only on whether any days are set. Either label opens the
                    // days sheet through onEdit.
                    BmxSecondaryButton(
                        text = if (automation.days.isEmpty()) {
                            stringResource(R.string.thermostat_schedule_edit_days_required_button)
                        } else {
                            stringResource(R.string.multiple)
                        },
                        onClick = onEdit,
                    )
                }

                HorizontalDivider()

                Column {
                    // Steps are drawn in list order without keys, so each step row's remembered
                    // swipe state belongs to its position. swipeEnabled is false when only one
                    // step remains, so the last step can't be swiped away.
                    automation.steps.forEachIndexed { i, step ->
                        SwipeableAutomationStepItem(
                            step = step,
                            unit = unit,
                            swipeEnabled = automation.steps.size > 1,
                            onTimeClick = { onStepTime(i) },
                            onModeClick = { onStepMode(i) },
                            onFanClick = { onStepFan(i) },
                            onPeriodClick = { onStepEdit(i) },
                            onTempClick = { mode -> onStepTemp(i, mode) },
                            onRemoveClick = { onStepRemove(i) },
                        )

                        // Dividers go only between steps. For example, three steps get dividers
                        // after steps 0 and 1, but not after step 2.
                        if (i < automation.steps.size - 1)
                            HorizontalDivider()
                    }
                }

                // At most one step per period
                if (automation.steps.size < periodCount) {
                    // periodCount is the number of Period entries. Once steps.size reaches it,
                    // neither this divider nor the add button is drawn.
                    HorizontalDivider()

                    SecondaryIconButton(
                        onClick = onAddStep,
                        icon = Icons.Rounded.Add,
                        contentDescription = stringResource(R.string.add),
                        modifier = Modifier
                            .padding(top = BmxTheme.dimens.spacing.lg)
                            .align(Alignment.CenterHorizontally),
                    )
                }
            }
        }
    }
}

/**
 * A dropdown with a single Remove entry, whose visibility is controlled entirely by the caller's
 * expanded flag.
 */
@Composable
private fun RemoveAutomationDropDown(
    onRemove: () -> Unit,
    expanded: Boolean,
    onDismiss: () -> Unit,
    modifier: Modifier = Modifier,
) {
    DropdownMenu(
        expanded = expanded,
        onDismissRequest = onDismiss,
        modifier = modifier
            .padding(
                horizontal = BmxTheme.dimens.spacing.md,
                vertical = BmxTheme.dimens.spacing.sm,
            ),
        shape = BmxTheme.shapes.medium,
        containerColor = BmxTheme.colors.surface.sheet,
    ) {
        // The click first calls onRemove and then onDismiss, so the menu closes even though the
        // caller only flips its flag on dismiss.
        DropdownMenuItem(
            text = { Text(stringResource(R.string.remove)) },
            onClick = {
                onRemove()
                onDismiss()
            }
        )
    }
}

/**
 * Wraps a step row in a swipe-to-dismiss container. A completed end-to-start swipe removes the
 * step through onRemoveClick instead of hiding the row locally.
 */
@Composable
private fun SwipeableAutomationStepItem(
    step: ThermostatAutomation.Step,
    unit: TemperatureUnit,
    swipeEnabled: Boolean,
    onTimeClick: () -> Unit,
    onModeClick: () -> Unit,
    onFanClick: () -> Unit,
    onPeriodClick: () -> Unit,
    onTempClick: (ThermostatMode) -> Unit,
    onRemoveClick: () -> Unit,
) {
    // The Material dismiss state is remembered per position, which is why the effect below resets
    // it after each removal.
    val dismissState = rememberDismissState()

    // Removes the step once it is swiped away and puts the row back
    LaunchedEffect(dismissState.currentValue) {
        // Relaunched whenever currentValue changes. Removal needs both a dismissal toward the
        // start and swipeEnabled, and reset() returns the row to its resting position so the row
        // at this position comes back visible.
        if (dismissState.currentValue == DismissValue.DismissedToStart && swipeEnabled) {
            onRemoveClick()
            dismissState.reset()
        }
    }

    // Only the end-to-start direction is allowed, and only when swiping is enabled. A dismissal
    // needs 70 percent of the row's width, and nothing is drawn behind the row while it moves.
    SwipeToDismiss(
        state = dismissState,
        directions = if (swipeEnabled) setOf(DismissDirection.EndToStart) else emptySet(),
        dismissThresholds = { FractionalThreshold(0.7f) },
        background = {},
    ) {
        AutomationStepItem(
            step = step,
            unit = unit,
            onTimeClick = onTimeClick,
            onModeClick = onModeClick,
            onFanClick = onFanClick,
            onPeriodClick = onPeriodClick,
            onTempClick = onTempClick,
        )
    }
}

/**
 * Builds a sentence for one step from fixed string parts and underlined, tappable values, in this
 * order: period, time, mode, an optional heat set point, the main set point, then fan mode.
 * FlowRow wraps the parts onto new lines when the row is too narrow.
 */
@Composable
private fun AutomationStepItem(
    step: ThermostatAutomation.Step,
    unit: TemperatureUnit,
    onTimeClick: () -> Unit,
    onModeClick: () -> Unit,
    onFanClick: () -> Unit,
    onPeriodClick: () -> Unit,
    onTempClick: (ThermostatMode) -> Unit,
) {
    FlowRow(
        modifier = Modifier
            .fillMaxWidth()
            .background(BmxTheme.colors.surfaceVariant)
            .padding(vertical = BmxTheme.dimens.spacing.lg),
        horizontalArrangement = Arrangement.Absolute.spacedBy(BmxTheme.dimens.spacing.xxs),
        verticalArrangement = Arrangement.Absolute.spacedBy(BmxTheme.dimens.spacing.xxs),
    ) {
        Text(
            text = stringResource(R.string.thermostat_schedule_automation_step_pt1),
            modifier = Modifier.padding(end = BmxTheme.dimens.spacing.sm),
            color = BmxTheme.colors.onSurface,
            style = BmxTheme.typography.labelLarge,
        )
        // Lowercased with Locale.ROOT so the result does not depend on the device locale's casing
        // rules.
        ClickableText(
            text = stringResource(step.period.stringRes).lowercase(Locale.ROOT),
            onClick = onPeriodClick,
        )
        Text(
            text = stringResource(R.string.thermostat_schedule_automation_step_pt2),
            modifier = Modifier.padding(horizontal = BmxTheme.dimens.spacing.sm),
            color = BmxTheme.colors.onSurface,
            style = BmxTheme.typography.labelLarge,
        )
        // The step's time of day is shown in 12-hour form. Tapping it opens the time picker.
        ClickableText(
            text = step.timeOfDay.formatTime12Hour(),
            onClick = onTimeClick,
        )
        Text(
            text = stringResource(R.string.thermostat_schedule_automation_step_pt3),
            modifier = Modifier.padding(end = BmxTheme.dimens.spacing.sm),
            color = BmxTheme.colors.onSurface,
            style = BmxTheme.typography.labelLarge,
        )
        // A when expression with no else branch, so adding a new ThermostatMode value requires a
        // branch here before this compiles.
        ClickableText(
            text = when (step.mode) {
                ThermostatMode.HEAT -> stringResource(R.string.heat).lowercase(Locale.ROOT)
                ThermostatMode.COOL -> stringResource(R.string.cool)
                    .lowercase(Locale.ROOT)
                ThermostatMode.AUTO -> stringResource(R.string.auto_adjust)
                    .lowercase(Locale.ROOT)
                ThermostatMode.OFF -> stringResource(R.string.off)
                    .lowercase(Locale.ROOT)
            },
            onClick = onModeClick
        )

        // Only AUTO shows two set points. This extra part shows the heat set point, and the part
        // after it then shows the cool set point.
        if (step.mode == ThermostatMode.AUTO) {
            Text(
                text = stringResource(R.string.thermostat_schedule_automation_step_pt4),
                modifier = Modifier.padding(horizontal = BmxTheme.dimens.spacing.sm),
                color = BmxTheme.colors.onSurface,
                style = BmxTheme.typography.labelLarge,
            )
            ClickableText(
                text = step.heatSetPoint.formatTemperature(unit),
                onClick = { onTempClick(ThermostatMode.HEAT) }
            )
        }
        Text(
            text = stringResource(R.string.thermostat_schedule_automation_step_pt5),
            modifier = Modifier.padding(end = BmxTheme.dimens.spacing.sm),
            color = BmxTheme.colors.onSurface,
            style = BmxTheme.typography.labelLarge,
        )
        // HEAT shows and edits the heat set point. COOL, AUTO and OFF all show and edit the cool
        // set point here; for example, a step in OFF mode still shows its cool value and opens the
        // cool sheet.
        ClickableText(
            text = if (step.mode == ThermostatMode.HEAT)
                step.heatSetPoint.formatTemperature(unit)
            else
                step.coolSetPoint.formatTemperature(unit),
            onClick = {
                if (step.mode == ThermostatMode.HEAT) {
                    onTempClick(ThermostatMode.HEAT)
                } else {
                    onTempClick(ThermostatMode.COOL)
                }
            }
        )
        Text(
            text = stringResource(R.string.thermostat_schedule_automation_step_pt6),
            modifier = Modifier.padding(horizontal = BmxTheme.dimens.spacing.sm),
            color = BmxTheme.colors.onSurface,
            style = BmxTheme.typography.labelLarge,
        )
        ClickableText(
            text = stringResource(step.fanMode.stringRes).lowercase(Locale.ROOT),
            onClick = onFanClick
        )
    }
}

/**
 * Fahrenheit drops the fraction through toInt, so 71.9 becomes "71°F". Celsius keeps one decimal,
 * so 21.0 becomes "21.0°C". String.format without a Locale uses the default locale, so the decimal
 * separator can be a comma.
 */
private fun Double.formatTemperature(unit: TemperatureUnit) =
    when (unit) {
        TemperatureUnit.FAHRENHEIT -> "${toInt()}°F"
        TemperatureUnit.CELSIUS -> String.format("%.1f°C", this)
    }

/**
 * Centered message shown in place of the list when the schedule has no automations. The bottom
 * padding is larger than the side padding.
 */
@Composable
private fun EmptyState() {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(
                start = BmxTheme.dimens.spacing.xl,
                end = BmxTheme.dimens.spacing.xl,
                bottom = BmxTheme.dimens.spacing.xxl,
            ),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center,
    ) {
        Text(
            text = stringResource(R.string.no_automations),
            color = BmxTheme.colors.onSurfaceVariant,
            style = BmxTheme.typography.titleLarge,
        )
        Text(
            text = stringResource(R.string.thermostat_schedule_empty_state_message),
            color = BmxTheme.colors.onSurfaceVariant,
            style = BmxTheme.typography.bodyMedium,
        )
    }
}

/**
 * Confirmation before saving. Tapping outside the dialog and pressing Cancel both call onDismiss,
 * and only the Save button calls onConfirm.
 */
@Composable
private fun ConfirmSaveAutomationDialog(
    onConfirm: () -> Unit,
    onDismiss: () -> Unit,
) {
    AlertDialog(
        onDismissRequest = { onDismiss() },
        confirmButton = {
            TextButton(onClick = { onConfirm() }) {
                Text(stringResource(R.string.save))
            }
        },
        dismissButton = {
            TextButton(onClick = { onDismiss() }) {
                Text(stringResource(R.string.cancel))
            }
        },
        title = { Text(stringResource(R.string.thermostat_schedule_save_dialog_title)) },
        text = { Text(stringResource(R.string.thermostat_schedule_save_dialog_message)) },
        shape = BmxTheme.shapes.large,
        containerColor = BmxTheme.colors.surfaceVariant,
    )
}

/**
 * Content slot of the top bar. Its add button is the only place on this screen that sends
 * OnClickAddAutomation.
 */
@Composable
private fun AddAutomationHeader(
    onAdd: () -> Unit,
) {
    Row(
        modifier = Modifier
            .background(BmxTheme.colors.surface.sheet)
            .padding(
                horizontal = BmxTheme.dimens.spacing.lg,
                vertical = BmxTheme.dimens.spacing.sm,
            ),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.Absolute.spacedBy(BmxTheme.dimens.spacing.xxs),
        ) {
            Text(
                text = stringResource(R.string.thermostat_schedule_header_title),
                color = BmxTheme.colors.onSurface,
                style = BmxTheme.typography.labelLarge,
            )
            Text(
                text = stringResource(R.string.thermostat_schedule_header_message),
                color = BmxTheme.colors.onSurfaceVariant,
                style = BmxTheme.typography.bodySmall,
            )
        }
        PrimaryIconButton(
            onClick = onAdd,
            icon = Icons.Rounded.Add,
            contentDescription = stringResource(R.string.add_new),
        )
    }
}

/**
 * Both the whole row and the small arrow button call the same onClick. The arrow has no content
 * description, so the text is what names the control.
 */
@Composable
private fun ClickableText(
    text: String,
    onClick: () -> Unit,
) {
    // The clip is applied before clickable, so the touch ripple follows the 8dp rounded shape.
    Row(
        modifier = Modifier
            .clip(RoundedCornerShape(8.dp))
            .clickable { onClick() },
        horizontalArrangement = Arrangement.Absolute.spacedBy(BmxTheme.dimens.spacing.xxs),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            text = text,
            modifier = Modifier.underline(BmxTheme.colors.link.main),
            color = BmxTheme.colors.primary,
            style = BmxTheme.typography.labelLarge,
        )
        SecondaryIconButton(
            onClick = onClick,
            icon = Icons.Rounded.KeyboardArrowDown,
            contentDescription = null,
            size = SecondaryIconButtonSize.SMALL,
        )
    }
}

/**
 * Computed once from the enum entries when the file is initialized. It caps how many steps an
 * automation can get through the add button.
 */
private val periodCount = ThermostatAutomation.Period.entries.size
