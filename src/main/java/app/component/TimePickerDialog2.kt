/*
 * Shows a themed time picker dialog that uses a 12-hour clock with an AM/PM selector, and can snap
 * the chosen minute to a fixed increment. showTimePicker creates one TimePickerState. The dial
 * body and the confirm button share it, so the confirm button reads whatever the user last set on
 * the dial. On confirm, the hour and minute go to onTimeSelected, rounded first when the increment
 * is positive. Cancel and outside dismissal both go to onDismiss. Neither callback removes the
 * dialog by itself: it stays on screen for as long as the caller keeps composing it.
 */
@file:OptIn(ExperimentalMaterial3Api::class)

package app.component

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TimePicker
import androidx.compose.material3.TimePickerColors
import androidx.compose.material3.TimePickerDefaults
import androidx.compose.material3.TimePickerState
import androidx.compose.material3.rememberTimePickerState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import app.theme.ThemeAccessor
import com.elnorel.elnorel.R
import com.elnorel.elnorel.component.TimePickerMinuteIncrement

/**
 * A time picker dialog that can enforce minute increments and uses app theme colors for its text,
 * buttons and unselected states.
 */
@Composable
fun showTimePicker(
    initialHour: Int,
    initialMinute: Int,
    onTimeSelected: (hour: Int, minute: Int) -> Unit,
    onDismiss: () -> Unit,
    increment: TimePickerMinuteIncrement = TimePickerMinuteIncrement.UNRESTRICTED
) {
    // Because the state is remembered, initialHour and initialMinute take effect only when the
    // state is first created. Later changes to them do not move the dial. The state's hour stays
    // in 0–23 even though the dial shows 12-hour time.
    val timePickerState = rememberTimePickerState(
        initialHour = initialHour,
        initialMinute = initialMinute,
        is24Hour = false
    )
    val colors = ThemeAccessor.colors

    // Back presses and taps outside the dialog call the same onDismiss as the cancel button.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = { confirmButton(increment, timePickerState, onTimeSelected) },
        dismissButton = { dismissButton(onDismiss) },
        title = { headerText(increment) },
        text = { pickerContent(timePickerState) },
        containerColor = colors.surface
    )
}

@Composable
private fun confirmButton(
    increment: TimePickerMinuteIncrement,
    timePickerState: TimePickerState,
    onTimeSelected: (hour: Int, minute: Int) -> Unit
) {
    // The click handler reads the picker state when the button is tapped, not when it is composed,
    // so it always confirms the dial's current selection.
    Button(
        colors = ButtonDefaults.buttonColors(
            containerColor = ThemeAccessor.colors.primary
        ),
        content = TimePickerDialogSingletons.okButtonLambda,
        onClick = {
            if (increment.increment > 0) {
                // Only a positive increment leads to rounding. For example, with an increment of
                // 15, a pick of 10:52 is reported as 10:45, and 10:53 becomes 11:00.
                val (adjustedHour, adjustedMinute) = roundToIncrement(
                    hour = timePickerState.hour,
                    minute = timePickerState.minute,
                    increment = increment.increment,
                )
                onTimeSelected(adjustedHour, adjustedMinute)
            } else {
                onTimeSelected(timePickerState.hour, timePickerState.minute)
            }
        }
    )
}

@Composable
private fun dismissButton(
    onDismiss: () -> Unit
) {
    TextButton(
        colors = ButtonDefaults.textButtonColors(
            contentColor = ThemeAccessor.colors.primary
        ),
        content = TimePickerDialogSingletons.cancelButtonLambda,
        onClick = onDismiss,
    )
}

@Composable
private fun headerText(
    increment: TimePickerMinuteIncrement,
) {
    // The subtitle appears only when rounding will apply. The increment value is passed as the
    // format argument of the string resource.
    val themeAccessor = ThemeAccessor
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            text = stringResource(id = R.string.select_time),
            color = themeAccessor.colors.textPrimary,
            style = themeAccessor.typography.title,
        )
        if (increment.increment > 0) {
            Text(
                text = stringResource(
                    id = R.string.time_picker_dialog_15_minute_increment,
                    increment.increment
                ),
                modifier = Modifier
                    .padding(top = themeAccessor.dimens.spacing.small),
                color = themeAccessor.colors.textSecondary,
                style = themeAccessor.typography.titleSmall,
            )
        }
    }
}

@Composable
private fun pickerContent(
    timePickerState: TimePickerState,
) {
    // This is the same state object the confirm button reads, which links the dial to the reported
    // time.
    TimePicker(
        state = timePickerState,
        colors = dialogColors()
    )
}

// Rounds the minute to the nearest multiple of the increment, rolling over to the next hour at 60.
private fun roundToIncrement(hour: Int, minute: Int, increment: Int): Pair<Int, Int> {
    // These checks throw IllegalArgumentException. The caller rounds only for positive increments,
    // so the first check guards direct calls.
    require(increment > 0) { "Minute increment must be positive" }
    require(increment <= 60) { "Minute increment must be 60 or less" }

    // Integer division rounds to the nearest multiple. For increment 15 and minute 52, the sum is
    // 52 + 7 = 59, then 59 / 15 = 3, and 3 × 15 = 45. For minute 53, the sum is 60, giving 4 × 15
    // = 60. For odd increments the half is truncated: with increment 5, minute 3 becomes 5 and
    // minute 2 becomes 0.
    val adjustedMinute = ((minute + (increment / 2)) / increment) * increment
    // A result of 60 means rounding reached the next hour. The hour wraps modulo 24, so 23:55 with
    // increment 10 becomes 0:00. No date is involved, so the day does not change.
    return if (adjustedMinute >= 60) {
        val hourInc = (hour + 1) % 24
        hourInc to 0
    } else {
        hour to adjustedMinute
    }
}

/**
 * Selected dial, AM/PM and hour/minute elements use primary with onPrimary content. Unselected
 * ones use surface with textPrimary. The transparent border hides the outline of the AM/PM
 * selector.
 */
@Composable
private fun dialogColors(): TimePickerColors {
    val themeAccessor = ThemeAccessor
    return TimePickerDefaults.colors(
        clockDialColor = themeAccessor.colors.surfaceDim,
        clockDialSelectedContentColor = themeAccessor.colors.onPrimary,
        clockDialUnselectedContentColor = themeAccessor.colors.textPrimary,
        selectorColor = themeAccessor.colors.primary,
        periodSelectorBorderColor = Color.Transparent,
        periodSelectorSelectedContainerColor = themeAccessor.colors.primary,
        periodSelectorUnselectedContainerColor = themeAccessor.colors.surface,
        periodSelectorSelectedContentColor = themeAccessor.colors.onPrimary,
        periodSelectorUnselectedContentColor = themeAccessor.colors.textPrimary,
        timeSelectorSelectedContainerColor = themeAccessor.colors.primary,
        timeSelectorUnselectedContainerColor = themeAccessor.colors.surface,
        timeSelectorSelectedContentColor = themeAccessor.colors.onPrimary,
        timeSelectorUnselectedContentColor = themeAccessor.colors.textPrimary,
    )
}
