/*
 * Lets the user choose when a reservation's key is sent (now, one day before the start, or a
 * custom date and time) and edit the instructions note, then saves the edited copy through the
 * activity-scoped ReservationDetailViewModel. onCreate copies the current reservation and works
 * out the initial selection before any view exists, and onCreateView and onViewCreated then wire
 * the radio group, pickers, note field and save button. Each change of option, date or time goes
 * through updateSchedule, which rewrites keySchedule on the copy and refreshes the save button.
 * Save results arrive through two LiveData observers that hide the loading overlay and then either
 * go back or show a snackbar. Completed reservations are shown read-only.
 */
package com.elnorel.elnorel.ui.amenities.reservation_views.reservation_key_settings

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.text.format.DateFormat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.Toast

import androidx.annotation.StringRes
import androidx.compose.runtime.internal.StabilityInferred
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.children
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels

import com.elnorel.elnorel.R
import com.elnorel.elnorel.api.model.ApiReservationKeySchedule
import com.elnorel.elnorel.domain.model.BmxReservation
import com.elnorel.elnorel.domain.model.ReservationStatus
import com.elnorel.elnorel.ui.amenities.reservation_view_models.ReservationDetailViewModel
import com.elnorel.elnorel.ui.amenities.reservation_views.reservation_detail_page.ReservationDetailRootActivity
import com.elnorel.elnorel.utils.AnalyticsTracker2
import com.elnorel.elnorel.utils.DateFormatter
import com.google.android.material.datepicker.CalendarConstraints
import com.google.android.material.datepicker.MaterialDatePicker
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.timepicker.MaterialTimePicker
import com.google.android.material.timepicker.TimeFormat

import app.databinding.ReservationKeySettingsBinding

import java.util.Calendar
import java.util.concurrent.TimeUnit

import kotlin.math.sign

@StabilityInferred(parameters = 0)
class ReservationKeySettingsFragment : Fragment() {

    companion object {
        /**
         * Takes no arguments, because all of the reservation state is read from the
         * activity-scoped view model.
         */
        fun newInstance() =
            ReservationKeySettingsFragment().apply { }
    }

    private var _binding: ReservationKeySettingsBinding? = null
    /**
     * This is valid only between onCreateView and onDestroyView.
     */
    private val binding get() = _binding!!
    /**
     * Scoped to the host activity, so it holds the same curReservation the activity and its other
     * fragments use.
     */
    private val viewModel: ReservationDetailViewModel by activityViewModels()
    /**
     * Both builders are kept as fields and reused, and every show call sets the title, selection
     * and constraints again before build.
     */
    private val datePickerBuilder = MaterialDatePicker.Builder.datePicker()
    private val timePickerBuilder = MaterialTimePicker.Builder()
    /**
     * Its ordinal is used as an index into listRadioButtonIds, so the enum order must match the
     * order of the radio group's children.
     */
    private var sendTimeSelection = SendTimeSelection.SEND_NOW
    /**
     * Working copy that every edit goes to. It is compared with viewModel.curReservation to decide
     * whether saving is allowed, and it is what onSaveClick submits.
     */
    private lateinit var modifiedReservation: BmxReservation
    private lateinit var reservationStatus: ReservationStatus
    /**
     * Upper limit for any picked send time, and the point that the custom notifyAt offset is
     * measured from.
     */
    private lateinit var reservationStartTime: Calendar

    /**
     * The send time currently chosen, bound to the layout through setScheduledAt and setVariable.
     */
    private lateinit var curDateTimeSelection: Calendar
    private lateinit var dateConstraints: CalendarConstraints
    /**
     * Child ids in layout order, so index i belongs to SendTimeSelection with ordinal i.
     */
    private lateinit var listRadioButtonIds: List<Int>
    private var timeFormat: Int = 0
    /**
     * Created on first use and reused. It is dropped in onDestroyView because it holds the old
     * binding.root.
     */
    private var snackbar: Snackbar? = null

    /**
     * Casts the host to ReservationDetailRootActivity, so this fragment only works inside that
     * activity. The up arrow acts as back.
     */
    private fun setupToolbar() {
        (requireActivity() as ReservationDetailRootActivity).apply {
            setSupportActionBar(binding.toolbar)
            supportActionBar?.apply {
                setDisplayHomeAsUpEnabled(true)
                setDisplayShowHomeEnabled(true)
            }
        }
        binding.toolbar.setNavigationOnClickListener { onNavigationClick(it) }
    }


    private fun setupRadioGroup() {
        binding.keySettingsSendTimeRadioGroup.apply {
            listRadioButtonIds = children.map { it.id }.toList()
            // The button is checked before the listener is attached, so restoring the initial
            // choice does not call onSendTimeChecked or log analytics.
            check(listRadioButtonIds[sendTimeSelection.ordinal])
            if (reservationStatus != ReservationStatus.COMPLETED) {
                setOnCheckedChangeListener(::onSendTimeChecked)
            } else {
                // For completed reservations the group stays frozen on the derived choice. Every
                // touchable child is cast to RadioButton.
                for (radioButton in binding.keySettingsSendTimeRadioGroup.touchables) {
                    (radioButton as RadioButton).isEnabled = false
                }
            }
        }

    }


    /**
     * The picker opens on the current selection, and the validator built in onCreate limits which
     * days can be chosen.
     */
    private fun showDatePicker() {
        datePickerBuilder.setTitleText(resources.getString(R.string.key_settings_send_time_label))
            .setSelection(curDateTimeSelection.timeInMillis).setCalendarConstraints(dateConstraints)
            .build().apply {
                addOnPositiveButtonClickListener { onDatePicked(it) }
                show(childFragmentManager, "KeySettingsDatePicker")
            }
    }

    /**
     * MaterialDatePicker reports the chosen day as UTC midnight. For example, in UTC-5, picking 10
     * March gives 9 March 19:00 local time, so a day is added before the earlier hour, minute,
     * second and millisecond are copied back on.
     */
    private fun onDatePicked(dateSelection: Long) {
        val selectedDate = Calendar.getInstance().apply { timeInMillis = dateSelection }
        // sign() turns the combined zone and DST offset into -1, 0 or 1, so only zones behind UTC
        // are shifted.
        val offset =
            (selectedDate[Calendar.ZONE_OFFSET] + selectedDate[Calendar.DST_OFFSET]).sign
        // Shift the day forward when the local time zone is behind UTC
        if (offset == -1) selectedDate.add(Calendar.DAY_OF_YEAR, -offset)
        // Keep the time of day already chosen.
        selectedDate.set(Calendar.HOUR_OF_DAY, curDateTimeSelection[Calendar.HOUR_OF_DAY])
        selectedDate.set(Calendar.MINUTE, curDateTimeSelection[Calendar.MINUTE])
        selectedDate.set(Calendar.SECOND, curDateTimeSelection[Calendar.SECOND])
        selectedDate.set(Calendar.MILLISECOND, curDateTimeSelection[Calendar.MILLISECOND])
        curDateTimeSelection.apply {
            set(
                Calendar.YEAR, selectedDate[Calendar.YEAR]
            )
        }
        curDateTimeSelection.apply {
            set(
                Calendar.DAY_OF_YEAR,
                selectedDate[Calendar.DAY_OF_YEAR]
            )
        }
        // A time on or after the start is rejected and replaced by a clone of the start, so later
        // edits never change reservationStartTime.
        if (!selectedDate.before(reservationStartTime)) {
            Toast.makeText(
                requireContext(),
                getString(R.string.key_settings_selected_date_after_reservation_start_message),
                Toast.LENGTH_SHORT
            ).show()
            curDateTimeSelection = reservationStartTime.clone() as Calendar
        } else {
            curDateTimeSelection = selectedDate
        }
        updateSchedule()
        // 32 is the binding variable id of the scheduled time
        binding.setVariable(32, curDateTimeSelection)
        binding.executePendingBindings()
    }

    /**
     * Maps the checked id back to the enum through its position in listRadioButtonIds. The date
     * and time buttons are enabled only for the custom option.
     */
    private fun onSendTimeChecked(group: RadioGroup, checkId: Int) {
        val switchIndex = listRadioButtonIds.indexOf(checkId)
        sendTimeSelection = SendTimeSelection.values()[switchIndex]
        updateSchedule()
        updateButtonStates()
    }


    private fun showTimePicker() {
        timePickerBuilder.setTimeFormat(timeFormat)
            .setHour(curDateTimeSelection[Calendar.HOUR_OF_DAY])
            .setMinute(curDateTimeSelection[Calendar.MINUTE])
            .setTitleText(resources.getString(R.string.key_settings_send_time_label))
            .build().run {
                addOnPositiveButtonClickListener { onTimePicked(this, it) }
                show(childFragmentManager, "KeySettingsTimePicker")
            }
    }


    /**
     * Keeps the current date, seconds and milliseconds and changes only the hour and minute. It
     * uses the same rule as onDatePicked, falling back to the start time for any time not before
     * the start.
     */
    private fun onTimePicked(timePicker: MaterialTimePicker, view: View) {

        val selectedTime = curDateTimeSelection.clone() as Calendar
        selectedTime.apply { set(Calendar.HOUR_OF_DAY, timePicker.hour) }
        selectedTime.apply { set(Calendar.MINUTE, timePicker.minute) }
        if (!selectedTime.before(reservationStartTime)) {
            Toast.makeText(
                requireContext(),
                getString(R.string.key_settings_selected_date_after_reservation_start_message),
                Toast.LENGTH_SHORT
            ).show()
            curDateTimeSelection = reservationStartTime.clone() as Calendar
        } else {
            curDateTimeSelection = selectedTime
        }
        updateSchedule()
        // 32 is the binding variable id of the scheduled time
        binding.setVariable(32, curDateTimeSelection)
        binding.executePendingBindings()
    }


    /**
     * notifyAt is in seconds relative to the start, and a negative value means before it. For
     * example, a custom time of 12:00 with a 14:00 start gives -7,200,000 ms / 1000 = -7200. The
     * one-day option gives -86400 and "now" gives 0. Analytics are logged on every call, including
     * every pick.
     */
    private fun updateSchedule() {
        val notifyAt: Long
        var sched: String? = null
        when (sendTimeSelection) {
            SendTimeSelection.SEND_NOW -> {
                notifyAt = 0
                sched = "now"
            }
            SendTimeSelection.SEND_24_HRS_BEFORE -> {
                notifyAt = -TimeUnit.DAYS.toSeconds(1)
                sched = "in_day_before"
            }
            SendTimeSelection.SEND_CUSTOM -> {
                val selectedTime = curDateTimeSelection.timeInMillis
                val startTime = reservationStartTime.timeInMillis
                notifyAt = (selectedTime - startTime) / 1000
                sched = "custom"
            }
        }
        AnalyticsTracker2.logActionWithValue(
            "reservation_key_settings_send_action",
            "ReservationKeySettingsFragment",
            sched
        )
        modifiedReservation.keySchedule =
            ApiReservationKeySchedule(notifyAt, reservationStartTime)
        updateSaveButton()
    }

    /**
     * Hidden for completed reservations. Otherwise the button is enabled only when the working
     * copy is not equal to viewModel.curReservation, so undoing an edit disables it again.
     */
    private fun updateSaveButton() {
        binding.keySettingsSaveButton.visibility =
            if (reservationStatus != ReservationStatus.COMPLETED) View.VISIBLE else View.GONE
        binding.keySettingsSaveButton.isEnabled = reservationStatus != ReservationStatus.COMPLETED
                && (modifiedReservation != viewModel.curReservation)
    }

    /**
     * The pickers only matter for a custom time, so they stay disabled for the other options and
     * for completed reservations.
     */
    private fun updateButtonStates() {
        binding.dateButton.isEnabled =
            reservationStatus != ReservationStatus.COMPLETED && sendTimeSelection == SendTimeSelection.SEND_CUSTOM
        binding.timeButton.isEnabled =
            reservationStatus != ReservationStatus.COMPLETED && sendTimeSelection == SendTimeSelection.SEND_CUSTOM
    }

    private fun navigateBack() {
        requireActivity().onBackPressed()
    }

    private fun onNavigationClick(view: View) {
        navigateBack()
    }

    /**
     * Both observers are bound to viewLifecycleOwner and stop when the view is destroyed.
     */
    private fun observeViewModel() {
        viewModel.savingStatusLive.observe(viewLifecycleOwner) {
            onSaveSucceeded(it)
        }
        viewModel.showPatchError.observe(viewLifecycleOwner) {
            onSaveFailed(it)
        }
    }

    /**
     * Ignores null and false. On true it calls completeSave, hides the overlay shown by
     * onSaveClick and shows the error string.
     */
    private fun onSaveFailed(isFailed: Boolean?) {
        if (isFailed == true) {
            viewModel.completeSave()
            binding.loadingOverlay.visibility = View.GONE
            showSnackbar(R.string.error)
        }
    }

    /**
     * Ignores null and false. On true it calls completeSave and leaves the screen once the overlay
     * is hidden.
     */
    private fun onSaveSucceeded(isSuccess: Boolean?) {
        if (isSuccess == true) {
            viewModel.completeSave()
            binding.loadingOverlay.visibility = View.GONE
            navigateBack()
        }
    }


    /**
     * A single snackbar is reused and only its text changes, so repeated errors replace the
     * message instead of stacking.
     */
    private fun showSnackbar(@StringRes message: Int) {
        if (snackbar == null) {
            snackbar = Snackbar.make(binding.root, "", Snackbar.LENGTH_SHORT)
                .setAnchorView(binding.snackbarAnchor)
                .setBackgroundTint(
                    ResourcesCompat.getColor(
                        resources,
                        R.color.jade,
                        requireActivity().theme
                    )
                )
                .setTextColor(
                    ResourcesCompat.getColor(
                        resources,
                        R.color.light_text_static,
                        requireActivity().theme
                    )
                )
        }
        snackbar?.setText(message)?.show()
    }

    /**
     * The overlay stays visible until onSaveSucceeded or onSaveFailed hides it.
     */
    private fun onSaveClick(view: View) {
        viewModel.updateReservationSettings(reservation = modifiedReservation)
        binding.loadingOverlay.visibility = View.VISIBLE
        AnalyticsTracker2.logAction(
            "reservation_key_settings_save_action",
            "ReservationKeySettingsFragment"
        )
    }

    private fun onTimeButtonClick(view: View) {
        showTimePicker()
    }

    private fun onDateButtonClick(view: View) {
        showDatePicker()
    }

    /**
     * modifiedReservation must be set first, because curDateTimeSelection is read from its
     * keySchedule. Without a scheduled time the selection falls back to a clone of the start.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        modifiedReservation = viewModel.curReservation.copy()
        reservationStartTime = viewModel.curReservation.startTimeCopy
        curDateTimeSelection =
            modifiedReservation.keySchedule?.scheduledAtWithOffset?.let { DateFormatter.convertDateTimeToCalendar(it) }
                ?: reservationStartTime.clone() as Calendar
        reservationStatus = modifiedReservation.reservationStatus

        // clear() resets every field, then the time is set to exactly 24 hours before the start.
        // With a 10 March 14:00 start this is 9 March 14:00.
        val yesterdayStartTime = Calendar.getInstance().apply {
            clear()
            timeInMillis = reservationStartTime.timeInMillis - TimeUnit.DAYS.toMillis(1)
        }

        // Compares with Calendar equality. A schedule equal to the start selects "now", one equal
        // to the day before selects the 24-hour option, and anything else selects custom.
        sendTimeSelection = when (curDateTimeSelection) {
            reservationStartTime -> SendTimeSelection.SEND_NOW
            yesterdayStartTime -> SendTimeSelection.SEND_24_HRS_BEFORE
            else -> SendTimeSelection.SEND_CUSTOM
        }

        // The time picker follows the device's 12- or 24-hour setting.
        timeFormat = if (DateFormat.is24HourFormat(context)) TimeFormat.CLOCK_24H else
            TimeFormat.CLOCK_12H
        dateConstraints = CalendarConstraints.Builder()
            .setValidator(ReservationDateConstraint(reservationStartTime)).build()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // setScheduledAt shows the initial time. setupRadioGroup runs here, before onViewCreated,
        // because it needs the binding and the values from onCreate.
        _binding = ReservationKeySettingsBinding.inflate(layoutInflater, container, false).apply {
            lifecycleOwner = viewLifecycleOwner
            setScheduledAt(curDateTimeSelection)
        }
        setupRadioGroup()
        updateButtonStates()
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The binding is cleared here, in onDestroyView. Any access through binding
        // after this throws.
        _binding = null
        snackbar = null
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupToolbar()
        binding.dateButton.setOnClickListener(::onDateButtonClick)
        binding.timeButton.setOnClickListener(::onTimeButtonClick)
        // For completed reservations the note field is disabled and gets no watcher.
        binding.noteLayout.apply {
            if (reservationStatus == ReservationStatus.COMPLETED) {
                isEnabled = false
            } else {
                editText?.addTextChangedListener(object : TextWatcher {
                    override fun beforeTextChanged(
                        s: CharSequence?,
                        start: Int,
                        count: Int,
                        after: Int
                    ) {
                    }

                    override fun onTextChanged(
                        s: CharSequence?,
                        start: Int,
                        before: Int,
                        count: Int
                    ) {
                    }

                    // Each edit writes the full text into the copy and re-checks whether saving is
                    // allowed.
                    override fun afterTextChanged(s: Editable?) {
                        modifiedReservation.instructions = s.toString()
                        updateSaveButton()
                    }
                })
            }
            // Runs after the watcher is attached, so for editable reservations loading the saved
            // note also passes through afterTextChanged and updateSaveButton.
            editText?.setText(viewModel.curReservation.instructions)
        }
        binding.keySettingsSaveButton.setOnClickListener(::onSaveClick)
        // Sets the save button's first state before any change has been made.
        updateSaveButton()
        observeViewModel()
        AnalyticsTracker2.logScreen(this, "Amenity Reservation Details - Key Settings")
    }

    /**
     * Declaration order is the index order of the radio buttons in the layout.
     */
    enum class SendTimeSelection {
        SEND_NOW,
        SEND_24_HRS_BEFORE,
        SEND_CUSTOM
    }
}
