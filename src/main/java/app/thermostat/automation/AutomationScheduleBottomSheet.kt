/*
 * Shows a modal bottom sheet where the user picks how a thermostat's automation schedule is held:
 * keep following it, pause it indefinitely, or pause it until a chosen time.
 * AutomationScheduleBottomSheet places AutomationScheduleContent inside a themed ModalBottomSheet
 * and passes every input and callback straight through. The content keeps the selected hold type,
 * a draft hold-until time and the time-picker visibility as remembered local state seeded from its
 * parameters. Nothing reaches the caller until Save calls onClickSave with the current draft. When
 * automation is disabled, only a message and the manage-automations button are shown.
 */
package app.thermostat.automation

import analytics.events.TimeUtils
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Check
import androidx.compose.material3.BottomSheetDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.SheetState
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import app.component.HorizontalDivider
import components.TimePickerDialog as TimePickerDialog2
import app.theme.ButterflyThemeAccessor
import app.ui.button.BmxPrimaryButton
import app.ui.button.BmxTextOnlyButton
import com.elnorel.elnorel.R
import com.elnorel.elnorel.component.TimePickerMinuteIncrement
import com.elnorel.elnorel.model.domain.ThermostatHoldType
import topbar.TopBarWithBackAndClose as BmxTopBarWithBackAndClose
import java.time.LocalTime
import java.time.ZoneId

/**
 * Hosts the schedule content in a modal sheet styled from ButterflyThemeAccessor. The default
 * sheetState sets skipPartiallyExpanded, so the sheet has no half-open state. Swiping the sheet
 * away, tapping outside it and the top bar's close button all end in the same onDismissRequest.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AutomationScheduleBottomSheet(
    selectedHoldType: ThermostatHoldType,
    holdUntilTime: LocalTime?,
    nextChangeTime: LocalTime?,
    isAutomationEnabled: Boolean,
    thermostatTimeZone: String,
    onClickSave: (ThermostatHoldType, LocalTime) -> Unit,
    onClickManageAutomations: () -> Unit,
    onDismissRequest: () -> Unit,
    modifier: Modifier = Modifier,
    sheetState: SheetState = rememberModalBottomSheetState(
        skipPartiallyExpanded = true
    ),
) {
    ModalBottomSheet(
        onDismissRequest = onDismissRequest,
        modifier = modifier,
        sheetState = sheetState,
        shape = ButterflyThemeAccessor.instance.shapes.bottomSheet,
        containerColor = ButterflyThemeAccessor.instance.colors.surface,
        dragHandle = { BottomSheetDefaults.DragHandle() },
    ) {
        // Every argument is forwarded unchanged. selectedHoldType is renamed to holdType on the
        // way in.
        AutomationScheduleContent(
            holdType = selectedHoldType,
            holdUntilTime = holdUntilTime,
            nextChangeTime = nextChangeTime,
            isAutomationEnabled = isAutomationEnabled,
            thermostatTimeZone = thermostatTimeZone,
            onClickSave = onClickSave,
            onClickManageAutomations = onClickManageAutomations,
            onDismissRequest = onDismissRequest,
        )
    }
}

/**
 * Renders the status line, the three hold options and the buttons. It also owns the draft that
 * Save hands back. The user's choices live only in the remembered state below until Save is
 * pressed.
 */
@Composable
internal fun AutomationScheduleContent(
    holdType: ThermostatHoldType,
    holdUntilTime: LocalTime?,
    nextChangeTime: LocalTime?,
    isAutomationEnabled: Boolean,
    thermostatTimeZone: String,
    onClickSave: (ThermostatHoldType, LocalTime) -> Unit,
    onClickManageAutomations: () -> Unit,
    onDismissRequest: () -> Unit,
) {
    // This shadows the holdType parameter. Everything below reads the local draft, not the value
    // passed in. remember has no key, so a later change to the parameter is ignored while this
    // content stays in composition.
    var holdType by remember { mutableStateOf(holdType) }
    // Only the tap on the time text sets this to true. Choosing a time or cancelling in the dialog
    // sets it back to false.
    var isTimePickerVisible by remember { mutableStateOf(false) }
    // With no saved time, the draft defaults to one hour from the current time in the
    // thermostat time zone, or the device's zone when that ID is unknown. For example, 14:20
    // gives 15:20, and 23:30 wraps to 00:30.
    var holdUntilTime by remember {
        val zone = runCatching { ZoneId.of(thermostatTimeZone) }.getOrDefault(ZoneId.systemDefault())
        mutableStateOf(holdUntilTime ?: LocalTime.now(zone).plusHours(1))
    }

    // Spacing, colors and typography are read once per composition from the shared theme instance.
    val theme = ButterflyThemeAccessor.instance
    val spacing = theme.dimens.spacing
    val colors = theme.colors
    val typography = theme.typography

    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
        modifier = Modifier.padding(bottom = spacing.large)
    ) {
        // The close action dismisses the sheet without saving.
        BmxTopBarWithBackAndClose(
            null,
            modifier = Modifier.padding(vertical = spacing.medium),
            title = stringResource(R.string.schedule_automation),
            onCloseClick = onDismissRequest,
        )

        // The status line is built from the local draft, not the saved state. Tapping an option,
        // or picking a new time, changes this message before anything is saved.
        val autoMationText = when {
            isAutomationEnabled -> {
                when (holdType) {
                    ThermostatHoldType.HOLD_UNTIL -> {
                        val time = TimeUtils.formatTime12Hour(holdUntilTime)
                        // For a paused-until time, the plain wording is used when
                        // TimeUtils.isAtOrAfterNowIn returns true for the draft time in the
                        // thermostat zone. Otherwise the "tomorrow" variant is used. The formatted
                        // 12-hour time is inserted in both.
                        val todayTomorrow = if (TimeUtils.isAtOrAfterNowIn(holdUntilTime, thermostatTimeZone)) {
                            stringResource(R.string.thermostat_temperature_overlay_schedule_paused_until, time)
                        } else {
                            stringResource(R.string.thermostat_temperature_overlay_schedule_paused_until_tomorrow, time)
                        }
                        todayTomorrow
                    }
                    ThermostatHoldType.NO_HOLD ->
                        if (nextChangeTime == null) {
                            stringResource(R.string.thermostat_temperature_overlay_following_automated_schedule)
                        } else {
                            val time = TimeUtils.formatTime12Hour(nextChangeTime)
                            val todayTomorrow = if (TimeUtils.isAtOrAfterNowIn(nextChangeTime, thermostatTimeZone)) {
                                stringResource(R.string.thermostat_temperature_overlay_next_change_expected_at, time)
                            } else {
                                stringResource(R.string.thermostat_temperature_overlay_next_change_expected_tomorrow_at, time)
                            }
                            todayTomorrow
                        }
                    else -> {
                        // Covers every hold type other than HOLD_UNTIL and NO_HOLD, PERMANENT_HOLD
                        // included.
                        stringResource(R.string.automation_paused_indefinitely)
                    }
                }
            }

            else -> {
                // When automation is disabled, this message is shown whatever the hold type. The
                // option rows and the Save button are then hidden too.
                stringResource(R.string.thermostat_temperature_automation_bottom_sheet_no_automations_message)
            }
        }

        Text(
            autoMationText,
            color = colors.onSurface,
            style = typography.bodyLarge,
            modifier = Modifier.padding(horizontal = spacing.small, vertical = spacing.extraSmall),
        )

        // The three option rows below are the only way to change the draft hold type. Each row
        // sets it from its clickable modifier.
        if (isAutomationEnabled) {
            // region No hold
            Row(
                modifier = Modifier
                    .clickable { holdType = ThermostatHoldType.NO_HOLD }
                    .fillMaxWidth()
                    .padding(spacing.small),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Column(
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                    modifier = Modifier.weight(1f)
                ) {
                    Text(
                        stringResource(R.string.keep_automated_schedule),
                        color = colors.primary,
                        style = typography.labelLarge
                    )
                    Text(
                        stringResource(R.string.thermostat_temperature_automation_bottom_sheet_no_hold_description),
                        color = colors.onSurface,
                        style = typography.bodyMedium,
                    )
                }

                // A check appears only on the row matching the draft. If holdType is some other
                // enum value, no row is checked.
                if (holdType == ThermostatHoldType.NO_HOLD) {
                    Icon(
                        imageVector = Icons.Rounded.Check,
                        contentDescription = stringResource(R.string.selected),
                        tint = colors.secondary
                    )
                }
            }
            HorizontalDivider.divider()
            // endregion

            // region Permanent hold
            Row(
                modifier = Modifier
                .clickable { holdType = ThermostatHoldType.PERMANENT_HOLD }
                .fillMaxWidth()
                .padding(spacing.small),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Column(
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                    modifier = Modifier.weight(1f)
                ) {
                    Text(
                        stringResource(R.string.pause_automation_indefinitely),
                        color = colors.primary,
                        style = typography.labelLarge
                    )
                    Text(
                        stringResource(R.string.thermostat_temperature_automation_bottom_sheet_perminent_hold_description),
                        color = colors.onSurface,
                        style = typography.bodyMedium,
                    )
                }

                if (holdType == ThermostatHoldType.PERMANENT_HOLD) {
                    Icon(
                        imageVector = Icons.Rounded.Check,
                        contentDescription = stringResource(R.string.selected),
                        tint = colors.secondary
                    )
                }
            }
            HorizontalDivider.divider()
            // endregion

            // region Hold until
            Row(
                modifier = Modifier
                .clickable {
                    // Tapping anywhere else on this row selects HOLD_UNTIL but keeps the current
                    // time and does not open the picker.
                    holdType = ThermostatHoldType.HOLD_UNTIL
                }
                .fillMaxWidth()
                .padding(spacing.small),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Column(
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                    modifier = Modifier.weight(1f)
                ) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text(
                            stringResource(R.string.pause_until),
                            color = colors.primary,
                            style = typography.labelLarge,
                            modifier = Modifier.padding(end = spacing.extraSmall)
                        )

                        // Shows the draft time, which is either the saved time or the
                        // one-hour-ahead default. After a pick it is the dialog's result.
                        Text(
                            TimeUtils.formatTime12Hour(holdUntilTime),
                            color = colors.secondary,
                            style = typography.labelLarge,
                            modifier = Modifier.clickable {
                                // This inner clickable handles taps on the time text itself. It
                                // therefore selects HOLD_UNTIL directly as well as opening the
                                // picker.
                                holdType = ThermostatHoldType.HOLD_UNTIL
                                isTimePickerVisible = true
                            }
                        )
                    }

                    Text(
                        stringResource(R.string.thermostat_temperature_automation_bottom_sheet_hold_until_description),
                        color = colors.onSurface,
                        style = typography.bodyMedium
                    )
                }

                if (holdType == ThermostatHoldType.HOLD_UNTIL) {
                    Icon(
                        imageVector = Icons.Rounded.Check,
                        contentDescription = stringResource(R.string.selected),
                        tint = colors.secondary
                    )
                }
            }
            HorizontalDivider.divider()
            // endregion
        }

        // The manage-automations button is shown in both states. It calls its callback without
        // saving the draft.
        val padding = spacing.medium
        BmxTextOnlyButton(
            text = stringResource(R.string.manage_automations),
            onClick = onClickManageAutomations,
            modifier = Modifier.padding(
                start = padding,
                top = padding,
                end = padding,
                bottom = spacing.xxs
            ),
        )

        // Save sends both drafts together. holdUntilTime is always non-null here, so a time is
        // passed even when NO_HOLD or PERMANENT_HOLD is selected. The callback alone decides what
        // to do next, including closing the sheet.
        if (isAutomationEnabled) {
            BmxPrimaryButton(
                text = stringResource(R.string.save),
                onClick = {
                    onClickSave(holdType, holdUntilTime)
                },
                modifier = Modifier.align(Alignment.CenterHorizontally),
            )
        }
    }

    // The dialog sits outside the Column and opens at the draft's hour and minute. Minutes are
    // offered in 15-minute steps. A pick builds a LocalTime with zero seconds, for example 9 and
    // 45 give 09:45, and replaces the draft. It does not touch holdType, which the tap that opened
    // the dialog already set. Cancel closes the dialog and keeps the previous draft.
    if (isTimePickerVisible) {
        TimePickerDialog2(
            defaultHour = holdUntilTime.hour,
            defaultMinute = holdUntilTime.minute,
            onTimeSelected = { hour, minute ->
                holdUntilTime = LocalTime.of(hour, minute)
                isTimePickerVisible = false
            },
            onCancel = {
                isTimePickerVisible = false
            },
            minuteIncrement = TimePickerMinuteIncrement.FIFTEEN
        )
    }
}
