/*
 * Fragment for creating a full-day virtual key. It validates the end date held in the
 * activity-scoped VirtualKeysViewModel. If valid, it fills the inherited keyChain with kind
 * "custom" and a start and end time. Each validation stores its result in hasErrors and then asks
 * GenerateKeyActivity to refresh its Create button. The view binding exists only between
 * onCreateView and onDestroy; validate, bindListeners and restoreSavedState use it and must run
 * within that window.
 */
package com.elnorel.elnorel.feature.legacy.keys.generatekey.fullday.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.activityViewModels
import app.databinding.GenerateKeyFullDayBinding
import app.support.DateComparisons
import com.elnorel.elnorel.R
import com.elnorel.elnorel.legacy.keys.generatekey.GenerateKeyActivity
import com.elnorel.elnorel.feature.legacy.keys.generatekey.NewKey
import com.elnorel.elnorel.feature.legacy.keys.generatekey.VirtualKeyType
import com.elnorel.elnorel.feature.legacy.keys.generatekey.viewmodel.VirtualKeysViewModel
import com.elnorel.elnorel.model.domain.analytics.ScreenId
import logging3.AppLogger
import java.util.Calendar
import java.util.Locale

class KeyFullDay :
    NewKey(VirtualKeyType.FULL_DAY, ScreenId.CREATE_KEY_FULL_DAY) {

    companion object

    // ViewModel shared with the hosting activity
    private val viewModel: VirtualKeysViewModel by activityViewModels()

    // ViewBinding, cleared in onDestroy
    private var _binding: GenerateKeyFullDayBinding? = null
    /**
     * Throws if read before onCreateView sets _binding or after onDestroy clears it.
     */
    private val binding get() = _binding!!

    /**
     * Clears any error left from the previous validation, so only the current checks decide what
     * is shown.
     */
    fun resetErrorState() {
        binding.errorTextView.visibility = View.GONE
        binding.oneDateTextView.setTextColor(defaultTextColor)
    }

    override fun validate() {
        resetErrorState()

        var hasErrors: Boolean = false
        // Both checks always run, so one end date can fail both and show two errors.
        if (DateComparisons.isMoreThanYearApart(viewModel.nowCalendar, viewModel.endCalendar)) {
            showError(getString(R.string.vk_error_active_on_length_is_year))
            binding.oneDateTextView.setTextColor(errorColor)
            hasErrors = true
        }
        if (DateComparisons.isDateAfter(viewModel.nowCalendar, viewModel.endCalendar)) {
            showError(getString(R.string.vk_error_please_select_active_on_in_the_future))
            binding.oneDateTextView.setTextColor(errorColor)
            hasErrors = true
        }

        // Set before updateCreateButtonState runs, so anything reading it during that call sees
        // this result.
        this.hasErrors = hasErrors
        (activity as GenerateKeyActivity).updateCreateButtonState()

        if (!hasErrors) {
            // keyChain is rebuilt only on success; on error it keeps whatever an earlier
            // validation wrote.
            resetKeyChain()
            keyChain.kind = "custom"

            // On the same day, the key runs from now until the chosen end. On a later day it
            // starts at 00:00 that day in the tenant time zone. For example, an end of 18:30 gives
            // a start of 00:00 the same day.
            if (DateComparisons.isSameDay(viewModel.nowCalendar, viewModel.endCalendar)) {
                keyChain.setStartsAt(viewModel.nowCalendar)
                keyChain.setEndsAt(viewModel.endCalendar)
            } else {
                // if end calendar is not today's date
                val endCalendar =
                    Calendar.getInstance(viewModel.tenantTimeZone)
                // The copy is made in the tenant time zone, so the zeroed fields give midnight
                // there, whatever zone endCalendar uses.
                endCalendar.timeInMillis = viewModel.endCalendar.timeInMillis
                endCalendar[Calendar.HOUR_OF_DAY] = 0
                endCalendar[Calendar.MINUTE] = 0
                endCalendar[Calendar.SECOND] = 0
                endCalendar[Calendar.MILLISECOND] = 0

                keyChain.setStartsAt(endCalendar)
                keyChain.setEndsAt(viewModel.endCalendar)
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        AppLogger.uiLogger.logInfo("KeyFullDay", "onCreateView: Inflating layout for KeyFullDay")

        _binding = GenerateKeyFullDayBinding.inflate(layoutInflater, container, false)
        AppLogger.uiLogger.logInfo("KeyFullDay", "onCreateView: Layout inflated successfully")
        return binding.root
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clear binding to prevent memory leaks
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        AppLogger.uiLogger.logInfo("KeyFullDay", "onViewCreated: KeyFullDay started")

        // Reset on every view creation, so the shared ViewModel reflects this tab once it is
        // shown.
        viewModel.setKeyType(VirtualKeyType.FULL_DAY)
        AppLogger.uiLogger.logInfo("KeyFullDay", "onViewCreated: Environment set to FULL_DAY")
    }

    override fun bindListeners() {
        // The listener sits on oneDateTextView, so the cast to TextView holds; the picker edits
        // viewModel.endCalendar.
        binding.oneDateTextView.setOnClickListener { view: View? -> showCalendarReturnDate(view as TextView, viewModel.endCalendar) }
    }

    override fun restoreSavedState(){
        // The Calendar goes straight into String.format, so dateFormat must use %t date
        // conversions.
        binding.oneDateTextView.text = String.format(Locale.getDefault(), dateFormat, viewModel.endCalendar)
    }
}
