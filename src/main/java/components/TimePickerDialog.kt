package components

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TimePicker
import androidx.compose.material3.rememberTimePickerState
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.elnorel.elnorel.R
import com.elnorel.elnorel.component.TimePickerMinuteIncrement

/**
 * A time picker in a dialog, opening at the given hour and minute. The picked minute snaps down to
 * the minute increment (FIFTEEN: 0, 15, 30 or 45) before onTimeSelected gets it; Cancel or a
 * dismissal calls onCancel.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun TimePickerDialog(
    defaultHour: Int,
    defaultMinute: Int,
    onTimeSelected: (hour: Int, minute: Int) -> Unit,
    onCancel: () -> Unit,
    minuteIncrement: TimePickerMinuteIncrement = TimePickerMinuteIncrement.UNRESTRICTED,
) {
    val state = rememberTimePickerState(initialHour = defaultHour, initialMinute = defaultMinute)
    AlertDialog(
        onDismissRequest = onCancel,
        confirmButton = {
            TextButton(
                onClick = {
                    val step = minuteIncrement.increment
                    val minute = if (step > 0) state.minute / step * step else state.minute
                    onTimeSelected(state.hour, minute)
                },
            ) { Text(stringResource(R.string.ok)) }
        },
        dismissButton = {
            TextButton(onClick = onCancel) { Text(stringResource(R.string.cancel)) }
        },
        text = { TimePicker(state = state) },
    )
}
