/*
 * Runs the screen for creating a recurring key: a start time, an end time, an expiry date and a
 * set of weekdays. The screen is built on NewKey, which supplies setupListeners and updateViews as
 * hooks. The view model is shared at activity scope and holds the start, end and base calendars.
 * The end calendar carries both the end time of day and the expiry date. Each change is followed
 * by validate, which colours the failing fields and refreshes the activity's create button. When
 * all checks pass, validate copies the schedule into the object from keyChain(). Views are looked
 * up by ViewIds and cached in a map for each inflated layout.
 */
package com.elnorel.elnorel.legacy.keys.generatekey.recurring.ui

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.elnorel.elnorel.R
import com.elnorel.elnorel.application.ElnoRelApplication
import com.elnorel.elnorel.legacy.keys.generatekey.GenerateKeyActivity
import com.elnorel.elnorel.legacy.keys.generatekey.NewKey
import com.elnorel.elnorel.legacy.keys.generatekey.VirtualKeyType
import com.elnorel.elnorel.legacy.keys.generatekey.viewmodel.VirtualKeysViewModel
import com.elnorel.elnorel.utils.DateFormatter
import com.elnorel.elnorel.utils.DateRangeChecks
import com.elnorel.elnorel.utils.DaysOfWeek
import ids.ViewIds
import java.util.Locale

/**
 * Fragment for creating a recurring access key.
 */
class KeyRecurring : NewKey(VirtualKeyType.RECURRING_ACCESS) {

    /** Dependencies. */

    private lateinit var viewModel: VirtualKeysViewModel

    /** Cache of looked-up views. */

    private val views = mutableMapOf<Int, View>()

    /**
     * Despite the method name, this opens a time picker, not a date picker, on the start calendar.
     */
    private fun onStartDateClicked(v: View) {
        showTimePicker((v as TextView), viewModel.startCalendar)
    }

    private fun onEndDateClicked(v: View) {
        showTimePicker((v as TextView), viewModel.endCalendar)
    }

    /**
     * Despite the method name, this opens a date picker on the end calendar for the expiry field;
     * onEndDateClicked opens the time picker.
     */
    private fun onEndTimeClicked(v: View) {
        showDatePicker((v as TextView), viewModel.endCalendar)
    }

    private fun onDaysClicked(v: View) {
        validate()
    }

    /**
     * Hides the reset control and clears the weekday selection. It also re-enables the time
     * fields, their labels and the weekday picker, so they are editable again afterward.
     */
    private fun onResetClicked(v: View) {
        (findCachedView(ViewIds.reset) as TextView).visibility = View.INVISIBLE
        (findCachedView(ViewIds.daysOfWeek) as DaysOfWeek).reset(false, false)
        (findCachedView(ViewIds.startTime) as TextView).isEnabled = true
        (findCachedView(ViewIds.startTimeLabel) as TextView).isEnabled = true
        (findCachedView(ViewIds.endTimeLabel) as TextView).isEnabled = true
        (findCachedView(ViewIds.endTime) as TextView).isEnabled = true
        (findCachedView(ViewIds.daysOfWeek) as DaysOfWeek).isEnabled = true
    }

    /**
     * Hides the error label and puts all three date and time fields back to the normal colour
     * before validate applies new error colours.
     */
    fun resetErrorColors() {
        (findCachedView(ViewIds.error) as TextView).visibility = View.GONE
        (findCachedView(ViewIds.startTime) as TextView).setTextColor(normalTextColor())
        (findCachedView(ViewIds.endTime) as TextView).setTextColor(normalTextColor())
        (findCachedView(ViewIds.expires) as TextView).setTextColor(normalTextColor())
    }

    /**
     * Validations for starting date, ending date, days, etc.
     */
    override fun validate() {
        resetErrorColors()
        var shouldShowError = false

        // An empty weekday set fails even when all dates are valid.
        if ((findCachedView(ViewIds.daysOfWeek) as DaysOfWeek).listOfDaysState.isEmpty()) {
            shouldShowError = true
            showError(getString(R.string.vk_error_please_select_at_least_one_day_of_week))
        }
        // The date-level and time-level past checks both compare the end calendar against the base
        // calendar, and both colour only the expiry field.
        if (DateRangeChecks.isDateInPast(viewModel.baseCalendar,
                viewModel.endCalendar)) {
            shouldShowError = true
            showError(getString(R.string.vk_error_please_select_expires_in_the_future))
            (findCachedView(ViewIds.expires) as TextView)
                    .setTextColor(errorTextColor())
        }
        if (DateRangeChecks.isTimeInPast(viewModel.baseCalendar,
                viewModel.endCalendar)) {
            shouldShowError = true
            showError(getString(R.string.vk_error_please_select_expires_in_the_future))
            (findCachedView(ViewIds.expires) as TextView)
                    .setTextColor(errorTextColor())
        }
        // Only this check compares start with end, and it colours both time fields rather than the
        // expiry field.
        if (DateRangeChecks.isEndTimeBeforeStart(viewModel.startCalendar,
                viewModel.endCalendar)) {
            shouldShowError = true
            showError(getString(R.string.vk_error_the_end_time_must_come_after_the_start_time))
            (findCachedView(ViewIds.startTime) as TextView).setTextColor(errorTextColor())
            (findCachedView(ViewIds.endTime) as TextView).setTextColor(errorTextColor())
        }
        if (DateRangeChecks.isLongerThanYear(viewModel.baseCalendar,
                viewModel.endCalendar)) {
            shouldShowError = true
            showError(getString(R.string.vk_error_max_length_is_year))
            (findCachedView(ViewIds.expires) as TextView)
                    .setTextColor(errorTextColor())
        }

        updateErrorState(shouldShowError)
        (activity as GenerateKeyActivity).updateCreateButton()
        // The schedule is copied only on success, so a failing entry leaves the earlier values in
        // keyChain() untouched. startsDateCalendar and endsDateCalendar get the calendar objects
        // themselves, and timeFrom and timeTo get their formatted times.
        if (!shouldShowError) {
            onValidationPassed()
            val keyForAPI = keyChain()
            keyForAPI.kind = "recurring"
            keyForAPI.startsDateCalendar = viewModel.startCalendar
            keyForAPI.endsDateCalendar = viewModel.endCalendar
            keyForAPI.timeFrom = DateFormatter.formatTime(viewModel.startCalendar)
            keyForAPI.timeTo = DateFormatter.formatTime(viewModel.endCalendar)
            keyForAPI.weekDays = (findCachedView(ViewIds.daysOfWeek) as DaysOfWeek).listOfDaysState
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Scoped to the activity, so this fragment works on the same VirtualKeysViewModel instance
        // as other users of that activity; virtualKeyType is set here to mark recurring access.
        viewModel = ViewModelProvider(activity!!).get(VirtualKeysViewModel::class.java).apply {
            virtualKeyType = VirtualKeyType.RECURRING_ACCESS
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        // A new layout makes the cached views stale, so the map is cleared before inflation.
        views.clear()
        return inflater.inflate(R.layout.generate_key_recurring, container, false)
    }

    override fun onResume() {
        super.onResume()
        val mFirebaseAnalytics = ElnoRelApplication.getAnalytics()
        activity?.let { activityNullChecked ->
            mFirebaseAnalytics.setCurrentScreen(
                activityNullChecked, "Create key type recurring", null
            )
        }
    }

    override fun setupListeners() {
        (findCachedView(ViewIds.startTime) as TextView).setOnClickListener {
            onStartDateClicked(it)
        }
        (findCachedView(ViewIds.endTime) as TextView).setOnClickListener {
            onEndDateClicked(it)
        }
        (findCachedView(ViewIds.expires) as TextView).setOnClickListener {
            onEndTimeClicked(it)
        }
        (findCachedView(ViewIds.daysOfWeek) as DaysOfWeek).setOnClickListener { onDaysClicked(it) }
        (findCachedView(ViewIds.reset) as TextView).setOnClickListener {
            onResetClicked(it)
        }
    }

    override fun updateViews() {
        (findCachedView(ViewIds.reset) as TextView).setTextColor(Color.TRANSPARENT)
        (findCachedView(ViewIds.startTime) as TextView).text =
                String.format(Locale.getDefault(), timeFormat(), viewModel.startCalendar)
        (findCachedView(ViewIds.endTime) as TextView).text =
                String.format(Locale.getDefault(), timeFormat(), viewModel.endCalendar)
        (findCachedView(ViewIds.expires) as TextView).text =
                String.format(Locale.getDefault(), dateFormat(), viewModel.endCalendar)
        // Validation runs after the fields are refilled, so the error state matches the values now
        // on screen.
        validate()
    }

    /**
     * Returns the cached view when present; otherwise it searches the current root and caches only
     * non-null results, so a miss is looked up again next time. Returns null when there is no root
     * view.
     */
    fun findCachedView(id: Int): View? {
        return views[id] ?: view?.let { parentView ->
            parentView.findViewById<View?>(id)?.apply {
                views[id] = this
            }
        }
    }
}
