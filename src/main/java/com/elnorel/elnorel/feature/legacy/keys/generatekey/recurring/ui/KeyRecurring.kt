/*
 * Drives the screen for creating a recurring-access key, where the user chooses weekdays, a daily
 * start and end time, and an expiry date. These values live in the activity-scoped
 * VirtualKeysViewModel calendars. Tap listeners pass those calendars to the base-class pickers.
 * validate checks the choices, colors the faulty labels, publishes hasErrors, asks
 * GenerateKeyActivity to refresh its Create button and, only on success, fills keyChain.
 * restoreSavedState redraws the labels from the view model and then runs validate.
 */
package com.elnorel.elnorel.feature.legacy.keys.generatekey.recurring.ui

import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.activityViewModels
import app.databinding.GenerateKeyRecurringBinding
import app.support.DateComparisons
import com.elnorel.elnorel.R
import com.elnorel.elnorel.legacy.keys.generatekey.GenerateKeyActivity
import com.elnorel.elnorel.feature.legacy.keys.generatekey.NewKey
import com.elnorel.elnorel.feature.legacy.keys.generatekey.VirtualKeyType
import com.elnorel.elnorel.feature.legacy.keys.generatekey.viewmodel.VirtualKeysViewModel
import com.elnorel.elnorel.model.domain.analytics.ScreenId
import logging3.AppLogger
import com.elnorel.elnorel.utils.DateFormatter
import java.util.Locale

class KeyRecurring : NewKey(
    VirtualKeyType.RECURRING_ACCESS,
    ScreenId.CREATE_KEY_RECURRING
) {

    /**
     * Scoped to the host activity, so the calendars and limits are shared with that activity and
     * outlive this fragment's view.
     */
    private val viewModel: VirtualKeysViewModel by activityViewModels()

    private var binding: GenerateKeyRecurringBinding? = null

    /**
     * Throws IllegalStateException if used before onCreateView assigns binding or after onDestroy
     * clears it.
     */
    private val bindingInstance: GenerateKeyRecurringBinding
        get() = checkNotNull(binding)

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        AppLogger.uiLogger.logInfo("KeyRecurring", "onCreateView: Inflating layout for KeyRecurring")
        // attachToRoot is false because the fragment's view is returned from this method for the
        // fragment manager to add.
        binding = GenerateKeyRecurringBinding.inflate(layoutInflater, container, false)
        AppLogger.uiLogger.logInfo("KeyRecurring", "onCreateView: Layout inflated successfully")
        return bindingInstance.root
    }

    override fun onDestroy() {
        super.onDestroy()
        // Any bindingInstance access after this point throws.
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        AppLogger.uiLogger.logInfo("KeyRecurring", "onViewCreated: KeyRecurring started")
        // Tells the shared view model which key type is being built, matching the type passed to
        // NewKey.
        viewModel.setKeyType(VirtualKeyType.RECURRING_ACCESS)
        AppLogger.uiLogger.logInfo("KeyRecurring", "onViewCreated: Environment set to RECURRING_ACCESS")
    }

    override fun bindListeners() {
        // The start and end time labels both open a time picker, each bound to its own calendar.
        bindingInstance.tvActivates.setOnClickListener { v: View -> this.pickStartDate(v) }
        bindingInstance.tvInactive.setOnClickListener { v: View -> this.pickEndDate(v) }
        // The expiry label also writes to endCalendar, capped by maxEndDate, so the expiry date
        // and the daily end time share one Calendar.
        bindingInstance.tvExpires.setOnClickListener { v: View -> this.pickTimeRange(v) }
        // Tapping the day selector reruns validate, so the error state and the Create button
        // follow every change.
        bindingInstance.daysOfWeek.setOnClickListener { v: View -> this.validateOnClick(v) }
        bindingInstance.dayOfWeekEdit.setOnClickListener { v: View -> this.resetFields(v) }
    }

    private fun pickStartDate(v: View) {
        showTimePicker(v as TextView, viewModel.startCalendar)
    }

    private fun pickEndDate(v: View) {
        showTimePicker(v as TextView, viewModel.endCalendar)
    }

    private fun pickTimeRange(v: View) {
        showCalendarReturnDate(v as TextView, viewModel.endCalendar, viewModel.maxEndDate)
    }

    private fun validateOnClick(v: View) {
        validate()
    }

    /**
     * Hides the edit control and re-enables the time labels, their titles and the day selector.
     */
    private fun resetFields(v: View) {
        bindingInstance.dayOfWeekEdit.visibility = View.INVISIBLE
        bindingInstance.daysOfWeek.setDaysEnabled(false, false)
        bindingInstance.tvActivates.isEnabled = true
        bindingInstance.tvActivatesTitle.isEnabled = true
        bindingInstance.tvInactiveTitle.isEnabled = true
        bindingInstance.tvInactive.isEnabled = true
        bindingInstance.daysOfWeek.isEnabled = true
    }

    @SuppressLint("ResourceAsColor")
    fun clearErrorColors() {
        bindingInstance.tvError.visibility = View.GONE
        bindingInstance.tvActivates.setTextColor(defaultTextColor)
        bindingInstance.tvInactive.setTextColor(defaultTextColor)
        bindingInstance.tvExpires.setTextColor(defaultTextColor)
    }

    /**
     * Every check runs, with no early return, so several errors can be flagged at once. An expiry
     * earlier than now or on today's date both give the same "future" message.
     */
    override fun validate() {
        clearErrorColors()
        var hasErrors = false

        // Check if a day of the week is selected
        if (bindingInstance.daysOfWeek.getListOfDaysState().isEmpty()) {
            // If no days are selected, display error and set hasErrors to true
            showError(getString(R.string.vk_error_please_select_at_least_one_day_of_week))
            hasErrors = true
        }

        // Check if the expiration date is in the future
        if (DateComparisons.isDateAfter(viewModel.nowCalendar, viewModel.endCalendar)) {
            showError(getString(R.string.vk_error_please_select_expires_in_the_future))
            bindingInstance.tvExpires.setTextColor(errorColor)
            hasErrors = true
        }

        // Check if the expiration date is the same as today
        if (DateComparisons.isSameDay(viewModel.nowCalendar, viewModel.endCalendar)) {
            showError(getString(R.string.vk_error_please_select_expires_in_the_future))
            bindingInstance.tvExpires.setTextColor(errorColor)
            hasErrors = true
        }

        // Check if time range is in the correct order (start before end)
        if (DateComparisons.isTimeAfterOrEqual(viewModel.startCalendar, viewModel.endCalendar)) {
            showError(getString(R.string.vk_error_the_end_time_must_come_after_the_start_time))
            bindingInstance.tvActivates.setTextColor(errorColor)
            bindingInstance.tvInactive.setTextColor(errorColor)
            hasErrors = true
        }

        if (DateComparisons.isMoreThanYearApart(viewModel.nowCalendar, viewModel.endCalendar)) {
            showError(getString(R.string.vk_error_max_length_is_year))
            bindingInstance.tvExpires.setTextColor(errorColor)
            hasErrors = true
        }

        // Update the visual error state
        this.hasErrors = hasErrors

        // Update the "Create" button state
        (activity as GenerateKeyActivity).updateCreateButtonState()

        // If there are no errors, update the state of the key chain
        if (!hasErrors) {
            // keyChain is changed only when every check passes, and it is reset before the
            // recurring fields are written.
            resetKeyChain()
            keyChain.kind = DOOR_KEY_KIND_RECURRING
            keyChain.setStartsDateCalendar(viewModel.startCalendar)
            keyChain.setEndsDateCalendar(viewModel.endCalendar)
            // The time strings come from the same calendars that set the start and end dates.
            keyChain.timeFrom = DateFormatter.formatTime(viewModel.startCalendar)
            keyChain.timeTo = DateFormatter.formatTime(viewModel.endCalendar)
            // Stores the selected days only after the check above has confirmed the list is not
            // empty.
            keyChain.weekDays = bindingInstance.daysOfWeek.getListOfDaysState()
        }

    }

    public override fun restoreSavedState() {
        bindingInstance.dayOfWeekEdit.setTextColor(Color.TRANSPARENT)
        // timeFormat and dateFormat take the Calendar itself as the format argument, so the labels
        // show its time or its date.
        bindingInstance.tvActivates.text = String.format(Locale.getDefault(), timeFormat, viewModel.startCalendar)
        bindingInstance.tvInactive.text = String.format(Locale.getDefault(), timeFormat, viewModel.endCalendar)
        bindingInstance.tvExpires.text = String.format(Locale.getDefault(), dateFormat, viewModel.endCalendar)

        // Only a limit of exactly 365 days uses the fixed message. Any other limit, for example
        // 90, is used both as the plural quantity and as the number in the text.
        if (viewModel.maxDays != 365) {
            bindingInstance.tvExpiresDescription.text = requireContext().resources.getQuantityString(
                R.plurals.obtaria_property_set_duration_message, viewModel.maxDays, viewModel.maxDays)
        } else {
            bindingInstance.tvExpiresDescription.text = getString(R.string.obtaria_max_duration_message)
        }
        // Rechecks the restored values, which also refreshes the Create button and keyChain.
        validate()
    }

    companion object {
        /**
         * Written to keyChain.kind on every successful validation.
         */
        private const val DOOR_KEY_KIND_RECURRING = "recurring"
    }
}
