/*
 * Fragment screen for building a recurring business-hours virtual key: the user sets start and end
 * times, an expiry date and weekdays, with the times and dates held in calendars of a
 * VirtualKeysViewModel shared across the hosting activity. validateAndSave clears old error marks
 * and runs the date-range checks. It reports the result to the base class and to the
 * GenerateKeyActivity create button, and on success stores the times and days in SharedPreferences
 * and copies them into keyChain(). loadSavedState reads those preferences back, locks the inputs
 * until the clear button is pressed, and then validates again, so the view must exist before it
 * runs.
 */
package com.elnorel.elnorel.legacy.keys.generatekey.business.ui

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import ids.ViewIds
import com.elnorel.elnorel.R
import com.elnorel.elnorel.api.WeekDay
import com.elnorel.elnorel.application.ElnoRelApplication
import com.elnorel.elnorel.legacy.keys.generatekey.GenerateKeyActivity
import com.elnorel.elnorel.legacy.keys.generatekey.NewKey
import com.elnorel.elnorel.legacy.keys.generatekey.VirtualKeyType
import com.elnorel.elnorel.legacy.keys.generatekey.viewmodel.VirtualKeysViewModel
import com.elnorel.elnorel.utils.DateFormatter
import com.elnorel.elnorel.utils.DateRangeChecks
import logging3.AppLogger
import com.elnorel.elnorel.utils.DaysOfWeek
import com.google.firebase.analytics.FirebaseAnalytics
import java.util.Calendar
import java.util.Locale

class KeyBusiness : NewKey(VirtualKeyType.BUSINESS_HOURS) {
    /**
     * Activity-scoped model whose startCalendar, endCalendar and baseCalendar every handler reads;
     * being lateinit, it must be assigned in onCreate before any listener or loadSavedState runs.
     */
    private lateinit var viewModel: VirtualKeysViewModel

    private fun onStartTimeClick(view: View) {
        // Hands over the shared start calendar, the same object that validateAndSave checks and
        // loadSavedState restores.
        showTimePicker(view as TextView, viewModel.startCalendar)
    }

    private fun onEndTimeClick(view: View) {
        showTimePicker(view as TextView, viewModel.endCalendar)
    }

    private fun onEndDateClick(view: View) {
        // The expiry date goes to endCalendar, the same calendar as the end time, so the key's
        // last day and its daily end time share one Calendar.
        showDatePicker(view as TextView, viewModel.endCalendar)
    }

    private fun onDaysOfWeekClick(view: View) {
        // Tapping the weekday control revalidates at once, so the error text and create button
        // follow the current day selection.
        validateAndSave()
    }

    /**
     * Undoes the lock set by loadSavedState by hiding the clear button, resetting the weekday
     * control and re-enabling the five inputs. The calendars are not touched, so restored times
     * stay until the user changes them.
     */
    private fun onClearClick(view: View) {
        requireView().findViewById<TextView>(ViewIds.clearButton).visibility = View.INVISIBLE
        requireView().findViewById<DaysOfWeek>(ViewIds.daysOfWeek).resetDays(false, false)

        requireView().findViewById<TextView>(ViewIds.startTime).isEnabled = true
        requireView().findViewById<TextView>(ViewIds.startDate).isEnabled = true
        requireView().findViewById<TextView>(ViewIds.endDate).isEnabled = true
        requireView().findViewById<TextView>(ViewIds.endTime).isEnabled = true
        requireView().findViewById<DaysOfWeek>(ViewIds.daysOfWeek).isEnabled = true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A ViewModelProvider keyed on the activity returns the same instance to every fragment of
        // that activity; activity!! throws if the fragment is not attached.
        viewModel = ViewModelProvider(activity!!).get(VirtualKeysViewModel::class.java)
        viewModel.virtualKeyType = VirtualKeyType.BUSINESS_HOURS
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.generate_key_business, container, false)
    }

    override fun onResume() {
        super.onResume()

        val analytics: FirebaseAnalytics = ElnoRelApplication.getAnalytics()
        activity?.let {
            // The Elvis return only ends the method when detached; the screen name is logged only
            // while an activity is present.
            analytics.setCurrentScreen(it, "Create key type business", null)
        } ?: return
    }

    /**
     * Returns every field that validateAndSave can mark red to normal; it runs at the start of
     * each validation so marks from an earlier pass do not linger.
     */
    fun resetErrorColors() {
        requireView().findViewById<TextView>(ViewIds.errorText).visibility = View.GONE
        requireView().findViewById<TextView>(ViewIds.startTime).setTextColor(normalColor())
        requireView().findViewById<TextView>(ViewIds.endTime).setTextColor(normalColor())

        requireView().findViewById<TextView>(ViewIds.expiresDate).setTextColor(normalColor())
    }

    override fun bindClickListeners() {
        requireView().run {
            findViewById<TextView>(ViewIds.startTime).setOnClickListener(::onStartTimeClick)
            findViewById<TextView>(ViewIds.endTime).setOnClickListener(::onEndTimeClick)
            findViewById<TextView>(ViewIds.expiresDate).setOnClickListener(::onEndDateClick)
            findViewById<DaysOfWeek>(ViewIds.daysOfWeek).setOnClickListener(::onDaysOfWeekClick)
            findViewById<TextView>(ViewIds.clearButton).setOnClickListener(::onClearClick)
        }
    }

    /**
     * All checks run without stopping at the first failure, so every offending field turns red in
     * one pass; hasError collects the outcome.
     */
    override fun validateAndSave() {
        var hasError = false
        resetErrorColors()

        //region error checks
        if (requireView().findViewById<DaysOfWeek>(ViewIds.daysOfWeek).listOfDaysState.isEmpty()) {
            showError(getString(R.string.vk_error_please_select_at_least_one_day_of_week))
            hasError = true
        }

        if (DateRangeChecks.expiresInPast(viewModel.baseCalendar, viewModel.endCalendar)) {
            showError(getString(R.string.vk_error_please_select_expires_in_the_future))
            requireView().findViewById<TextView>(ViewIds.expiresDate).setTextColor(errorColor())
            hasError = true
        }
        if (DateRangeChecks.expiresNotInFuture(viewModel.baseCalendar, viewModel.endCalendar)) {
            showError(getString(R.string.vk_error_please_select_expires_in_the_future))
            requireView().findViewById<TextView>(ViewIds.expiresDate).setTextColor(errorColor())
            hasError = true
        }
        if (DateRangeChecks.endsBeforeStart(viewModel.startCalendar, viewModel.endCalendar)) {
            showError(getString(R.string.vk_error_the_end_time_must_come_after_the_start_time))
            requireView().findViewById<TextView>(ViewIds.startTime).setTextColor(errorColor())
            requireView().findViewById<TextView>(ViewIds.endTime).setTextColor(errorColor())
            hasError = true
        }
        if (DateRangeChecks.exceedsMaxLength(viewModel.baseCalendar, viewModel.endCalendar)) {
            showError(getString(R.string.vk_error_max_length_is_year))
            requireView().findViewById<TextView>(ViewIds.expiresDate).setTextColor(errorColor())
            hasError = true
        }
        //endregion
        updateErrorState(hasError)
        (activity as GenerateKeyActivity).updateCreateButton()

        if (!hasError) {
            onValidationPassed()

            // Only the hour and minute of each calendar are stored, never the date; for example
            // 9:00–17:30 is stored as 9, 0, 17 and 30. If the activity is null, the null-aware
            // calls skip every write. apply() commits to disk in the background.
            val sharedPreferences = activity?.applicationContext?.getSharedPreferences(preferencesName(), Context.MODE_PRIVATE)
            val editor = sharedPreferences?.edit()
            editor?.putInt(startHourKey(), viewModel.startCalendar.get(Calendar.HOUR_OF_DAY));
            editor?.putInt(startMinuteKey(), viewModel.startCalendar.get(Calendar.MINUTE));
            editor?.putInt(endHourKey(), viewModel.endCalendar.get(Calendar.HOUR_OF_DAY));
            editor?.putInt(endMinuteKey(), viewModel.endCalendar.get(Calendar.MINUTE));
            editor?.putStringSet(daysKey(), requireView().findViewById<DaysOfWeek>(ViewIds.daysOfWeek).listOfDaysStateAsStringSet);
            editor?.apply();

            AppLogger.debug("TestkeysSave  ", "${viewModel.startCalendar.get(Calendar.HOUR_OF_DAY)}:${viewModel.startCalendar.get(Calendar.MINUTE)}; ${viewModel.endCalendar.get(Calendar.HOUR_OF_DAY)}:${viewModel.endCalendar.get(Calendar.MINUTE)}")

            // The key is marked recurring; the full start and end calendars are passed along with
            // time strings formatted from those same calendars.
            keyChain().setKind("recurring")
            keyChain().setStartsDateCalendar(viewModel.startCalendar)
            keyChain().setEndsDateCalendar(viewModel.endCalendar)
            keyChain().setTimeFrom(DateFormatter.formatTime(viewModel.startCalendar))
            keyChain().setTimeTo(DateFormatter.formatTime(viewModel.endCalendar))
            keyChain().setWeekDays(requireView().findViewById<DaysOfWeek>(ViewIds.daysOfWeek).listOfDaysState)
        }
    }

    /**
     * Restores the last saved hours and days into the shared calendars and the weekday control,
     * disables editing until the clear button is used, and then validates the restored values.
     */
    override fun loadSavedState() {
        // disable dates/time inputs
        requireView().findViewById<TextView>(ViewIds.startTime).isEnabled = false
        requireView().findViewById<TextView>(ViewIds.startDate).isEnabled = false
        requireView().findViewById<TextView>(ViewIds.endDate).isEnabled = false
        requireView().findViewById<TextView>(ViewIds.endTime).isEnabled = false
        requireView().findViewById<DaysOfWeek>(ViewIds.daysOfWeek).isEnabled = false

        requireView().findViewById<TextView>(ViewIds.clearButton).setTextColor(ContextCompat.getColor(ElnoRelApplication.getInstance(), R.color.old_blue))
        requireView().findViewById<TextView>(ViewIds.clearButton).visibility = View.VISIBLE

        val sharedPreferences = ElnoRelApplication.getInstance().applicationContext.getSharedPreferences(preferencesName(), Context.MODE_PRIVATE)
        if (sharedPreferences != null) {
            // Used only when no day set has been saved: Monday through Friday.
            val listOfDays = setOf(
                    WeekDay.MONDAY.getValue(),
                    WeekDay.TUESDAY.getValue(),
                    WeekDay.WEDNESDAY.getValue(),
                    WeekDay.THURSDAY.getValue(),
                    WeekDay.FRIDAY.getValue())
            val listOfDaysOfWeekState = sharedPreferences?.getStringSet(daysKey(), listOfDays)
            requireView().findViewById<DaysOfWeek>(ViewIds.daysOfWeek).listOfDaysState = listOfDaysOfWeekState

            // Defaults give 9:00 and 17:00 when nothing is saved, so a first visit shows
            // Monday–Friday, 9:00–17:00.
            val startHour = sharedPreferences.getInt(startHourKey(), 9)
            val startMinute = sharedPreferences.getInt(startMinuteKey(), 0)
            val endHour = sharedPreferences.getInt(endHourKey(), 17)
            val endMinute = sharedPreferences.getInt(endMinuteKey(), 0)

            AppLogger.debug("TestkeysRestore sp ", "$startHour:$startMinute; $endHour:$endMinute");

            // Only HOUR_OF_DAY and MINUTE are set, so each calendar keeps whatever date it already
            // held.
            viewModel.startCalendar.set(Calendar.HOUR_OF_DAY, startHour)
            viewModel.startCalendar.set(Calendar.MINUTE, startMinute)
            viewModel.endCalendar.set(Calendar.HOUR_OF_DAY, endHour)
            viewModel.endCalendar.set(Calendar.MINUTE, endMinute)

            AppLogger.debug("TestkeysRestore ", "${viewModel.startCalendar.get(Calendar.HOUR_OF_DAY)}:${viewModel.startCalendar.get(Calendar.MINUTE)}; ${viewModel.endCalendar.get(Calendar.HOUR_OF_DAY)}:${viewModel.endCalendar.get(Calendar.MINUTE)}");
        }

        // Labels are refreshed from the calendars after the restore, through the format strings
        // from timeFormat() and dateFormat(), so they show the restored times rather than earlier
        // text.
        requireView().findViewById<TextView>(ViewIds.startTime).text = String.format(Locale.getDefault(), timeFormat(), viewModel.startCalendar)
        requireView().findViewById<TextView>(ViewIds.endTime).text = String.format(Locale.getDefault(), timeFormat(), viewModel.endCalendar)
        requireView().findViewById<TextView>(ViewIds.expiresDate).text = String.format(Locale.getDefault(), dateFormat(), viewModel.endCalendar)

        // Revalidating refreshes the error display and create button. On success it writes the
        // restored values back to preferences and into keyChain().
        validateAndSave()
    }

}
