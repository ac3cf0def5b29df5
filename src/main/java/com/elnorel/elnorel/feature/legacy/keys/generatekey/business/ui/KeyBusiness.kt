/*
 * Builds the business-hours screen for a recurring key: a set of weekdays, a daily start and end
 * time, and an expiry date, kept in calendars of the view model shared with the host activity. On
 * each resume the base class runs restoreSavedState, bindListeners and validate in that order.
 * restoreSavedState reloads weekdays and times from the preset preferences and fills the fields.
 * Each picker callback and weekday click runs validate again. validate marks faulty fields and
 * asks the host to refresh its Create button; when every check passes, it saves the choice back to
 * the same preferences and fills the inherited keyChain.
 */
package com.elnorel.elnorel.feature.legacy.keys.generatekey.business.ui

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.activityViewModels
import com.elnorel.elnorel.ElnoRelApplication
import com.elnorel.elnorel.R
import com.elnorel.elnorel.legacy.keys.generatekey.GenerateKeyActivity
import com.elnorel.elnorel.feature.legacy.keys.generatekey.NewKey
import com.elnorel.elnorel.feature.legacy.keys.generatekey.VirtualKeyType
import com.elnorel.elnorel.feature.legacy.keys.generatekey.viewmodel.VirtualKeysViewModel
import com.elnorel.elnorel.model.domain.analytics.ScreenId
import com.elnorel.elnorel.model.dto.WeekDay
import app.databinding.GenerateKeyBusinessBinding
import com.elnorel.elnorel.utils.DateFormatter
import java.util.Calendar.HOUR_OF_DAY
import java.util.Calendar.MINUTE
import java.util.Locale
import logging3.AppLogger
import app.support.DateComparisons
import app.support.Logger2

class KeyBusiness : NewKey(VirtualKeyType.BUSINESS_HOURS, ScreenId.CREATE_KEY_BUSINESS) {

    companion object {

        /**
         * Kind written to keyChain on every successful validation.
         */
        private const val VAL_KEYS_TYPE_REC = "recurring"
    }

    /**
     * Set in onCreateView and cleared in onDestroyView.
     */
    private var _binding: GenerateKeyBusinessBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView. Access outside that range throws.
     */
    private val binding get() = _binding!!

    /**
     * Scoped to the activity, so these calendars and limits outlive this fragment's view and are
     * shared with the host.
     */
    private val viewModel by activityViewModels<VirtualKeysViewModel>()
    /**
     * Runs every check without stopping, so several may fail at once. Each failure calls
     * showError, which overwrites the message, so the text of the last failing check is the one
     * left on screen.
     */
    override fun validate() {
        clearErrors()

        // Local flag that shadows the inherited property; it is copied into that property only
        // after all checks have run.
        var hasErrors = false

        if (binding.daysOfWeek.getListOfDaysState().isEmpty()) {
            val msg = getString(R.string.vk_error_please_select_at_least_one_day_of_week)
            showError(msg)
            hasErrors = true
        }

        // This check and the next one show the same expiry message, so an end date that either
        // check rejects is treated the same way.
        if (DateComparisons.isDateAfter(viewModel.nowCalendar, viewModel.endCalendar)) {
            val msg = getString(R.string.vk_error_please_select_expires_in_the_future)
            showError(msg)
            binding.expiresText.setTextColor(errorColor)
            hasErrors = true
        }
        if (DateComparisons.isSameDay(viewModel.nowCalendar, viewModel.endCalendar)) {
            val msg = getString(R.string.vk_error_please_select_expires_in_the_future)
            showError(msg)
            binding.expiresText.setTextColor(errorColor)
            hasErrors = true
        }

        // Marks both time fields, since changing either one can clear this error.
        if (DateComparisons.isTimeAfterOrEqual(viewModel.startCalendar, viewModel.endCalendar)) {
            val msg = getString(R.string.vk_error_the_end_time_must_come_after_the_start_time)
            showError(msg)
            binding.activatesText.setTextColor(errorColor)
            binding.inactiveText.setTextColor(errorColor)
            hasErrors = true
        }

        if (DateComparisons.isMoreThanYearApart(viewModel.nowCalendar, viewModel.endCalendar)) {
            val msg = getString(R.string.vk_error_max_length_is_year)
            showError(msg)
            binding.expiresText.setTextColor(errorColor)
            hasErrors = true
        }

        // The cast below requires the host to be a GenerateKeyActivity; any other host throws
        // ClassCastException.
        this.hasErrors = hasErrors
        (activity as GenerateKeyActivity).updateCreateButtonState()

        if (!hasErrors) {
            // Clears every keyChain field first, so fields that this screen never sets stay null
            // rather than keeping earlier values.
            resetKeyChain()
            // If the fragment has no activity, the chain yields null and nothing is saved, but
            // keyChain is still filled below.
            val pref = activity?.applicationContext?.getSharedPreferences(presetName, Context.MODE_PRIVATE)
                ?.edit()
            // save calendar values in pref
            pref?.putInt(activatesHourKey, viewModel.startCalendar[HOUR_OF_DAY])
            pref?.putInt(activatesMinuteKey, viewModel.startCalendar[MINUTE])
            pref?.putInt(inActivatesHourKey, viewModel.endCalendar[HOUR_OF_DAY])
            pref?.putInt(inActivatesMinuteKey, viewModel.endCalendar[MINUTE])
            // These keys are read back by restoreSavedState, so the next visit starts from the
            // last valid choice.
            pref?.putStringSet(daysOfWeekKey, binding.daysOfWeek.getListOfDaysStateAsStringSet())
            pref?.apply()
            Logger2.info(
                "TestkeysSave  ",
                "${viewModel.startCalendar[HOUR_OF_DAY]}:${viewModel.startCalendar[MINUTE]}; ${viewModel.endCalendar[HOUR_OF_DAY]}:${viewModel.endCalendar[MINUTE]}"
            )

            // The date parts of both calendars go to keyChain, and their times of day are
            // formatted separately into timeFrom and timeTo.
            keyChain.kind = VAL_KEYS_TYPE_REC

            keyChain.setStartsDateCalendar(viewModel.startCalendar)
            keyChain.setEndsDateCalendar(viewModel.endCalendar)

            keyChain.timeFrom = DateFormatter.formatTime(viewModel.startCalendar)
            keyChain.timeTo = DateFormatter.formatTime(viewModel.endCalendar)
            keyChain.weekDays = binding.daysOfWeek.getListOfDaysState()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        AppLogger.uiLogger.info("KeyBusiness", "onCreateView: Inflating layout for KeyBusiness")
        // attachToRoot is false because the fragment manager adds the returned root to the
        // container.
        _binding = GenerateKeyBusinessBinding.inflate(layoutInflater, container, false)
        AppLogger.uiLogger.info("KeyBusiness", "onCreateView: Layout inflated successfully")
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the binding here means any later access through binding throws until the next
        // onCreateView.
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        AppLogger.uiLogger.info("KeyBusiness", "onViewCreated: KeyBusiness started")

        // Runs on every view creation, so the shared view model is set back to this key type
        // whenever the screen is shown again.
        viewModel.setKeyType(VirtualKeyType.BUSINESS_HOURS)
        AppLogger.uiLogger.info(
            "KeyBusiness",
            "onViewCreated: Environment set to BUSINESS_HOURS"
        )
    }

    /**
     * The time fields and weekday selector start disabled, and the edit link is shown; tapping
     * that link unlocks them. This locking is repeated on every resume.
     */
    override fun restoreSavedState() {
        binding.activatesText.isEnabled = false
        binding.activatesTitle.isEnabled = false
        binding.inactiveTitle.isEnabled = false
        binding.inactiveText.isEnabled = false
        binding.daysOfWeek.isEnabled = false
        binding.dayOfWeekEdit.setTextColor(
            ContextCompat.getColor(
                ElnoRelApplication.getInstance(),
                R.color.old_blue
            )
        )
        binding.dayOfWeekEdit.visibility = View.VISIBLE

        // With 365 the generic maximum-duration text is shown. With any other value, for example
        // 30, the plural resource is chosen for 30, and 30 is also filled into the message.
        if (viewModel.maxDays != 365)
            binding.expiresDescription.text = requireContext().resources.getQuantityString(
                R.plurals.obtaria_property_set_duration_message,
                viewModel.maxDays,
                viewModel.maxDays
            )
        else
            binding.expiresDescription.text =
                getString(R.string.obtaria_max_duration_message)
        // Mode 0 is MODE_PRIVATE, the same preset file that validate writes.
        val pref = ElnoRelApplication.getInstance().applicationContext.getSharedPreferences(
            presetName,
            0
        )
        if (pref != null) {

            // With nothing saved yet, the selection defaults to Monday through Friday.
            val oldSetOfDays = pref.getStringSet(
                daysOfWeekKey,
                setOf(
                    WeekDay.MONDAY.value,
                    WeekDay.TUESDAY.value,
                    WeekDay.WEDNESDAY.value,
                    WeekDay.THURSDAY.value,
                    WeekDay.FRIDAY.value,
                )
            )
            binding.daysOfWeek.setListOfDaysState(oldSetOfDays)
            // The defaults give a 9:00 to 17:00 window. Only the hour and minute are set, so the
            // date parts of both calendars, including the expiry date, are left as they were.
            val oldHourStart = pref.getInt(activatesHourKey, 9)
            val oldMinuteStart = pref.getInt(activatesMinuteKey, 0)
            val oldHourEnd = pref.getInt(inActivatesHourKey, 17)
            val oldMinuteEnd = pref.getInt(inActivatesMinuteKey, 0)
            viewModel.startCalendar.apply {
                set(HOUR_OF_DAY, oldHourStart)
                set(MINUTE, oldMinuteStart)
            }
            viewModel.endCalendar.apply {
                set(HOUR_OF_DAY, oldHourEnd)
                set(MINUTE, oldMinuteEnd)
            }
        }


        // The fields are filled from the calendars in every case, so they show the restored or
        // default times.
        binding.activatesText.text =
            String.format(Locale.getDefault(), timeFormat, viewModel.startCalendar)
        binding.inactiveText.text =
            String.format(Locale.getDefault(), timeFormat, viewModel.endCalendar)
        binding.expiresText.text =
            String.format(Locale.getDefault(), dateFormat, viewModel.endCalendar)


        // This runs before bindListeners, and onResume then calls validate again. When the state
        // is valid, each call also writes the just-restored values back to the preferences.
        validate()
    }

    /**
     * Resets all three field colours, so that validate only colours the fields that fail in the
     * current run.
     */
    fun clearErrors() {
        binding.errorText.visibility = View.GONE
        binding.activatesText.setTextColor(defaultTextColor)
        binding.inactiveText.setTextColor(defaultTextColor)
        binding.expiresText.setTextColor(defaultTextColor)
    }

    /**
     * The pickers change the shared view-model calendars in place. The expiry picker also limits
     * its choice to maxEndDate and the present.
     */
    override fun bindListeners() {
        binding.activatesText.setOnClickListener {
            showTimePicker(it as TextView, viewModel.startCalendar)
        }
        binding.inactiveText.setOnClickListener {
            showTimePicker(it as TextView, viewModel.endCalendar)
        }
        binding.expiresText.setOnClickListener {
            showCalendarReturnDate(
                it as TextView,
                viewModel.endCalendar,
                viewModel.maxEndDate
            )
        }

        binding.daysOfWeek.setOnClickListener {
            validate()
        }

        // Unlocks the fields and hides the link. Nothing here locks them again; restoreSavedState
        // does that on the next resume.
        binding.dayOfWeekEdit.setOnClickListener {
            binding.dayOfWeekEdit.visibility = View.INVISIBLE
            binding.daysOfWeek.setDaysEnabled(false, false)
            binding.activatesText.isEnabled = true
            binding.activatesTitle.isEnabled = true
            binding.inactiveTitle.isEnabled = true
            binding.inactiveText.isEnabled = true
            binding.daysOfWeek.isEnabled = true
        }
    }
}
