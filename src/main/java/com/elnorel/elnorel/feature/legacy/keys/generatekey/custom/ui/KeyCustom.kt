/*
 * Provides the screen for creating a key with a custom start and end date and time. The start and
 * end calendars live in an activity-scoped view model, so the host activity and other fragments
 * share them. This screen writes their values into four text fields and opens date or time pickers
 * when a field is tapped. On each validation run it colours the fields that break a rule and asks
 * the host activity to refresh its create button. Only when every check passes does it write the
 * range into keyChain with kind "custom".
 */
package com.elnorel.elnorel.feature.legacy.keys.generatekey.custom.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.activityViewModels

import app.databinding.ScheduleDetailsBindingBase

import com.elnorel.elnorel.R
import com.elnorel.elnorel.legacy.keys.generatekey.GenerateKeyActivity
import com.elnorel.elnorel.feature.legacy.keys.generatekey.NewKey
import com.elnorel.elnorel.feature.legacy.keys.generatekey.VirtualKeyType
import com.elnorel.elnorel.feature.legacy.keys.generatekey.viewmodel.VirtualKeysViewModel
import com.elnorel.elnorel.model.domain.analytics.ScreenId
import com.elnorel.elnorel.model.dto.KeyChain

import app.support.DateComparisons

import logging3.AppLogger

import java.util.Locale

class KeyCustom : NewKey(VirtualKeyType.CUSTOM_DURATION, ScreenId.CREATE_KEY_CUSTOM) {
    companion object

    private var _binding: ScheduleDetailsBindingBase? = null
    /**
     * Throws if read before onCreateView or after _binding is cleared in onDestroyView.
     */
    private val binding get() = _binding!!

    /**
     * Scoped to the host activity, so the chosen calendars outlive this fragment's view and are
     * shared with anything else using the same activity's view model.
     */
    private val viewModel by activityViewModels<VirtualKeysViewModel>()

    /**
     * validate writes the kind and range into this only on a run with no errors, after
     * resetKeyChain.
     */
    override val keyChain: KeyChain = KeyChain()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        AppLogger.uiLogger.logInfo(
            "KeyCustom", "onCreateView: Inflating layout for KeyCustom"
        )
        // The view's lifecycle owner is used rather than the fragment's, so bound observers stop
        // when the view is destroyed even if the fragment lives on.
        _binding = ScheduleDetailsBindingBase.inflate(inflater, container, false).apply {
            lifecycleOwner = viewLifecycleOwner
        }
        AppLogger.uiLogger.logInfo(
            "KeyCustom", "onCreateView: Layout inflated successfully"
        )
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        AppLogger.uiLogger.logInfo("KeyCustom", "onViewCreated: KeyCustom started")
        // Runs on every view creation, so coming back to this screen selects CUSTOM_DURATION again
        // in the shared view model.
        viewModel.setKeyType(VirtualKeyType.CUSTOM_DURATION)
        AppLogger.uiLogger.logInfo("KeyCustom", "onViewCreated: Environment set to CUSTOM_DURATION")
    }

    override fun bindListeners() {
        AppLogger.uiLogger.logInfo("KeyCustom", "initListeners: Setting up listeners for date and time pickers")

        // The start date and start time pickers receive the same startCalendar, so both edit one
        // value; the end pickers likewise share endCalendar.
        binding.startDateText.setOnClickListener {
            showCalendarReturnDate(
                textView = it as TextView,
                date = viewModel.startCalendar
            )
        }

        binding.startTimeText.setOnClickListener {
            showTimePicker(
                textView = it as TextView,
                date = viewModel.startCalendar
            )
        }

        // Only the end date picker is bounded, by maxEndDate; the start date picker gets no
        // maxDay.
        binding.endDateText.setOnClickListener {
            showCalendarReturnDate(
                textView = it as TextView,
                date = viewModel.endCalendar,
                maxDay = viewModel.maxEndDate
            )
        }

        binding.endTimeText.setOnClickListener {
            showTimePicker(
                textView = it as TextView,
                date = viewModel.endCalendar
            )
        }
    }

    override fun restoreSavedState() {
        AppLogger.uiLogger.logInfo("KeyCustom", "initValues: Initializing values")
        AppLogger.uiLogger.logInfo(
            "KeyCustom",
            "initValues: startDate = ${viewModel.startCalendar}, endDate = ${viewModel.endCalendar}"
        )
        // Texts come from the view model, so values picked before the view was recreated are shown
        // again; dateFormat and timeFormat take the Calendar as their single argument.
        binding.startDateText.text = String.format(
            Locale.getDefault(),
            dateFormat,
            viewModel.startCalendar
        )
        binding.endDateText.text = String.format(Locale.getDefault(), dateFormat, viewModel.endCalendar)
        binding.startTimeText.text = String.format(Locale.getDefault(), timeFormat, viewModel.startCalendar)
        binding.endTimeText.text = String.format(Locale.getDefault(), timeFormat, viewModel.endCalendar)

        // 365 days is shown with the maximum-duration message
        if (viewModel.maxDays != 365) {
            // maxDays both selects the plural form and fills the number, so maxDays 30 shows the
            // plural text with 30 in it.
            binding.durationMessageText.text = requireContext().resources.getQuantityString(
                R.plurals.obtaria_property_set_duration_message,
                viewModel.maxDays,
                viewModel.maxDays
            )
        } else {
            binding.durationMessageText.text = getString(R.string.obtaria_max_duration_message)
        }
    }

    /**
     * Called at the start of validate so highlights from an earlier run don't linger on fields
     * that are now valid.
     */
    fun clearErrorColors() {
        binding.errorView.visibility = View.GONE
        binding.startDateText.setTextColor(defaultTextColor)
        binding.startTimeText.setTextColor(defaultTextColor)
        binding.endDateText.setTextColor(defaultTextColor)
        binding.endTimeText.setTextColor(defaultTextColor)
        binding.durationMessageText.setTextColor(defaultTextColor)

    }

    /**
     * Every check runs with no early return, so one run can colour several fields and call
     * showError more than once.
     */
    override fun validate() {
        AppLogger.uiLogger.logInfo(
            "KeyCustom", "checkEnteredParams: Validating entered parameters"
        )
        clearErrorColors()
        var hasErrors = false

        // With maxDays 7, a start on the 1st and an end on the 10th fails here and colours the end
        // date and the duration message.
        if (!DateComparisons.isWithinDays(viewModel.startCalendar, viewModel.endCalendar, viewModel.maxDays)) {
            hasErrors = true
            binding.endDateText.setTextColor(errorColor)
            binding.durationMessageText.setTextColor(errorColor)
        }
        // Colours all four date and time fields, since the span as a whole is at fault.
        if (DateComparisons.isEndAfterYearFrom(viewModel.startCalendar, viewModel.endCalendar)) {
            AppLogger.uiLogger.logInfo(
                "KeyCustom", "checkEnteredParams: Difference more than one year between start and end dates"
            )
            hasErrors = true
            showError(getString(R.string.vk_error_48_hours_difference))
            binding.startDateText.setTextColor(errorColor)
            binding.startTimeText.setTextColor(errorColor)
            binding.endDateText.setTextColor(errorColor)
            binding.endTimeText.setTextColor(errorColor)

        }

        // Compares the start and end dates and colours both date fields when the start comes after
        // the end.
        if (DateComparisons.isDateAfter(viewModel.startCalendar, viewModel.endCalendar)) {
            hasErrors = true
            showError(getString(R.string.vk_error_the_end_time_must_come_after_the_start_time))
            binding.startDateText.setTextColor(errorColor)
            binding.endDateText.setTextColor(errorColor)
        }

        // Equal times on the same day also fail, so 10:00 to 10:00 is rejected.
        if (DateComparisons.isSameDay(viewModel.endCalendar, viewModel.startCalendar) && DateComparisons.isTimeAfterOrEqual(
                viewModel.startCalendar,
                viewModel.endCalendar
            )
        ) {
            hasErrors = true
            showError(getString(R.string.vk_error_the_end_time_must_come_after_the_start_time))
            binding.startTimeText.setTextColor(errorColor)
            binding.endTimeText.setTextColor(errorColor)
        }

        // A start whose date lies before the current date is rejected; same-day cases are handled
        // by the next check, which compares times.
        if (DateComparisons.isDateAfter(viewModel.nowCalendar, viewModel.startCalendar)) {
            hasErrors = true
            showError(getString(R.string.vk_error_please_select_start_time_and_end_time_in_the_future))
            binding.startDateText.setTextColor(errorColor)
        }

        // On today's date, a start time already passed, e.g. now 14:00 and start 13:30, marks the
        // start time.
        if (DateComparisons.isSameDay(
                viewModel.nowCalendar,
                viewModel.startCalendar
            ) && DateComparisons.isTimeAfter(viewModel.nowCalendar, viewModel.startCalendar)
        ) {
            hasErrors = true
            showError(getString(R.string.vk_error_please_select_start_time_and_end_time_in_the_future))
            binding.startTimeText.setTextColor(errorColor)
        }

        // The local flag shadows the inherited property; it is copied there before the host
        // activity is asked to refresh its create button.
        this.hasErrors = hasErrors
        AppLogger.uiLogger.logInfo(
            "KeyCustom", "checkEnteredParams: Finished validation, hasErrors = $hasErrors"
        )
        (activity as GenerateKeyActivity).updateCreateButtonState()
        if (!hasErrors) {
            // A failing run skips this block and leaves keyChain untouched.
            resetKeyChain()
            keyChain.kind = "custom"
            keyChain.setStartsAt(viewModel.startCalendar)
            keyChain.setEndsAt(viewModel.endCalendar)
            AppLogger.uiLogger.logInfo(
                "KeyCustom", "checkEnteredParams: Key parameters set successfully"
            )
        }
    }

    override fun onResume() {
        super.onResume()
        AppLogger.uiLogger.logInfo("KeyCustom", "onResume: Fragment resumed")
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Releases the view binding once the view is gone; any later read of binding throws until
        // onCreateView runs again.
        _binding = null
    }

    override fun onDestroy() {
        super.onDestroy()
        AppLogger.uiLogger.logInfo("KeyCustom", "onDestroy: Cleaning up KeyCustom fragment")
    }
}
