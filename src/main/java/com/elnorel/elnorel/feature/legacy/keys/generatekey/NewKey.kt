package com.elnorel.elnorel.feature.legacy.keys.generatekey

import android.app.TimePickerDialog
import android.text.Html
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.elnorel.elnorel.ElnoRelApplication
import com.elnorel.elnorel.R
import com.elnorel.elnorel.core.BaseFragment
import com.elnorel.elnorel.model.domain.analytics.ScreenId
import com.elnorel.elnorel.model.dto.KeyChain
import java.util.Calendar
import java.util.Calendar.DAY_OF_MONTH
import java.util.Calendar.HOUR_OF_DAY
import java.util.Calendar.MINUTE
import java.util.Calendar.MONTH
import java.util.Calendar.YEAR
import java.util.Locale
import app.support.getThemeColor
import app.ui.widgets.DatePickerLauncher

/**
 * Base for the key-creation screens. Subclasses supply validate, bindListeners and
 * restoreSavedState, and onResume calls them in that order.
 */
abstract class NewKey(private val virtualKeyType: VirtualKeyType, screenId: ScreenId) :
    BaseFragment(screenId) {
    /**
     * Abbreviated month, day without padding, then four-digit year.
     */
    val dateFormat = "%1\$tb %1\$te, %1\$tY"
    /**
     * %tl is the hour from 1 to 12 without padding and %tM is two-digit minutes. %Tp takes the
     * first argument too and gives upper-case AM/PM. So 17:05 becomes "5:05 PM".
     */
    val timeFormat = "%1\$tl:%1\$tM %Tp"
    /**
     * Name of the SharedPreferences file; the keys below are stored in it.
     */
    val presetName = "preset"
    val activatesHourKey = "businessPresetSavedActivatesHour"
    val activatesMinuteKey = "businessPresetSavedActivatesMinute"
    val inActivatesHourKey = "businessPresetSavedInActivatesHour"
    val inActivatesMinuteKey = "businessPresetSavedInActivatesMinute"
    val daysOfWeekKey = "businessPresetSavedDaysOfWeek"
    /**
     * Written by subclasses at the end of validate.
     */
    open var hasErrors = false

    /**
     * Whether this key's request is running; the host keeps its Create button off meanwhile.
     */
    open var isInProgress = false

    val errorColor =
        ContextCompat.getColor(ElnoRelApplication.getInstance(), R.color.bt_sign_out)
    val defaultTextColor = ElnoRelApplication.getInstance().getThemeColor(
        R.color.old_black,
        R.color.trick_black,
        R.color.trick_black_night
    )

    open val keyChain: KeyChain = KeyChain()

    /**
     * Show Calendar to get Date from User
     * @param textView TextView to be set with date text
     * @param date date to updeted calendar instance
     * @param maxDay max Date user can select
     */
    fun showCalendarReturnDate(textView: TextView, date: Calendar, maxDay: Calendar? = null) {
        // Nothing is shown when the fragment has no activity.
        val activity = activity ?: return
        // The minimum is one second before now, so today can still be picked.
        val minDay = Calendar.getInstance().apply {
            timeInMillis = System.currentTimeMillis() - 1000
        }
        DatePickerLauncher(activity, date, minDay, maxDay) { selectedDate ->
            date.set(YEAR, selectedDate.get(YEAR))
            date.set(MONTH, selectedDate.get(MONTH))
            date.set(DAY_OF_MONTH, selectedDate.get(DAY_OF_MONTH))

            val formattedDate = String.format(Locale.getDefault(), dateFormat, date)
            textView.text = formattedDate

            // For Triggering Any Validations
            validate()
        }
    }

    /**
     * SHow Clock to get Time from User
     * @param textView TextView to be set with date text
     * @param date time to updeted calendar instance
     */
    fun showTimePicker(textView: TextView, date: Calendar) {
        // The last argument, false, gives a 12-hour clock, which matches timeFormat.
        val timePickerDialog = TimePickerDialog(
            activity,
            { _, hour, minute ->
                date.set(HOUR_OF_DAY, hour)
                date.set(MINUTE, minute)

                val formattedTime = String.format(Locale.getDefault(), timeFormat, date)
                textView.text = formattedTime

                // For Triggering Any Validations
                validate()
            },
            date.get(HOUR_OF_DAY),
            date.get(MINUTE),
            false
        )
        // Back and taps outside do not close the dialog.
        timePickerDialog.setCancelable(false)
        timePickerDialog.show()
    }

    fun showError(message: String) {
        view?.findViewById<TextView>(R.id.tv_error)?.let {
            it.visibility = View.VISIBLE
            // The message is parsed as HTML, so markup in it is rendered and characters like < or
            // & in plain text are read as markup.
            it.text = Html.fromHtml(message, Html.FROM_HTML_MODE_LEGACY)
        }
    }

    /**
     * Validate all fields and update result if any fields has any error
     */
    abstract fun validate()

    /**
     * Nulls every listed schedule field, so only what the caller sets afterwards remains.
     */
    fun resetKeyChain() {
        keyChain.apply {
            weekDays = null
            endsAt = null
            startsAt = null
            endsDate = null
            startsDate = null
            timeFrom = null
            timeTo = null
            kind = null
        }
    }

    /**
     * Saved state is restored before validation so that validation checks the restored values.
     */
    override fun onResume() {
        super.onResume()
        restoreSavedState()
        bindListeners()
        validate()
    }

    /**
     * Should set the click listeners of the fields inside this view
     */
    abstract fun bindListeners()

    /**
     * should restore all data kept inside this view from prefrences
     */
    abstract fun restoreSavedState()
}
