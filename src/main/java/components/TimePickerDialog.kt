package components

import androidx.compose.runtime.Composable
import app.component.showTimePicker
import com.elnorel.elnorel.component.TimePickerMinuteIncrement

/**
 * The time picker dialog under the name and parameters that the thermostat screens call: it is
 * [showTimePicker] (themed, the picked minute rounded to the increment).
 */
@Composable
fun TimePickerDialog(
    defaultHour: Int,
    defaultMinute: Int,
    onTimeSelected: (hour: Int, minute: Int) -> Unit,
    onCancel: () -> Unit,
    minuteIncrement: TimePickerMinuteIncrement = TimePickerMinuteIncrement.UNRESTRICTED,
) = showTimePicker(defaultHour, defaultMinute, onTimeSelected, onCancel, minuteIncrement)
