/*
 * Shows a native date picker dialog as soon as it is constructed, opening on the given day and
 * optionally bounded by minimum and maximum dates. The chosen date goes to the callback as a new
 * Calendar set to the start of that day.
 */
package app.ui.widgets

import android.app.DatePickerDialog
import android.content.Context
import android.widget.DatePicker
import java.util.Calendar

class DatePickerLauncher(
    context: Context,
    selectedDay: Calendar,
    minDate: Calendar?,
    maxDate: Calendar?,
    onDateSelected: (Calendar) -> Unit
) {
    init {
        // Fields are read from a copy, so the caller's Calendar is never handed to the dialog.
        val calendar = selectedDay.clone() as Calendar
        val year = calendar[Calendar.YEAR]
        // Calendar.MONTH is zero-based (January is 0), the same convention DatePickerDialog uses,
        // so no conversion is needed here or in the callback.
        val month = calendar[Calendar.MONTH]
        val day = calendar[Calendar.DAY_OF_MONTH]

        val datePicker = DatePickerDialog(
            context,
            { _: DatePicker, year, month, dayOfMonth ->
                onDatePicked(onDateSelected, year, month, dayOfMonth)
            },
            year,
            month,
            day
        )

        // Bounds are given to the picker as epoch milliseconds; a null bound leaves that side
        // open.
        minDate?.also { datePicker.datePicker.minDate = it.timeInMillis }
        maxDate?.also { datePicker.datePicker.maxDate = it.timeInMillis }

        datePicker.show()
    }

    private companion object {
        fun onDatePicked(
            onDateSelected: (Calendar) -> Unit,
            year: Int,
            month: Int,
            dayOfMonth: Int
        ) {
            // Starting from the current time and then clearing hour, minute, second and
            // millisecond gives midnight of the picked day, so two picks of the same date compare
            // equal.
            Calendar
                .getInstance()
                .apply {
                    set(Calendar.YEAR, year)
                    set(Calendar.MONTH, month)
                    set(Calendar.DAY_OF_MONTH, dayOfMonth)
                    set(Calendar.HOUR_OF_DAY, 0)
                    set(Calendar.MINUTE, 0)
                    set(Calendar.SECOND, 0)
                    set(Calendar.MILLISECOND, 0)
                }
                .also(onDateSelected::invoke)
        }
    }
}
