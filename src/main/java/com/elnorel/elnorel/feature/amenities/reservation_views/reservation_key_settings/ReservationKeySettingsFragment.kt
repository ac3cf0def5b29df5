/*
 * Lets the user choose when a reservation's key is sent (now, 24 hours before the start, or a
 * custom date and time) and edit the reservation's instructions, working on a copy of the shared
 * view model's current reservation. onCreate reads the stored offset, in seconds, and turns it
 * into a starting radio option and a starting date and time. The radio group and the date and time
 * pickers then update curDateTimeSelection and sendTimeSelection, and updateSchedule turns them
 * back into an offset against the reservation start. The confirm button is enabled only while the
 * copy differs from the current reservation. Pressing it hands the copy to the view model, whose
 * reservationUpdated and error LiveData then either close the screen or show a snackbar. onCreate
 * must run before onCreateView, because the view setup reads the lateinit fields it fills.
 */
package com.elnorel.elnorel.feature.amenities.reservation_views.reservation_key_settings

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.Toast
import androidx.annotation.StringRes
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.children
import androidx.fragment.app.activityViewModels
import app.analytics.AnalyticsTracker
import app.databinding.ReservationKeySettingsBinding
import analytics.events.copy
import analytics.events.startOfToday
import analytics.events.toFirebaseBundle
import org.koin.android.ext.android.inject
import com.elnorel.elnorel.R
import com.elnorel.elnorel.core.BaseFragment
import com.elnorel.elnorel.data.repository.AnalyticsRepository
import com.elnorel.elnorel.feature.amenities.reservation_view_models.ReservationDetailViewModel
import com.elnorel.elnorel.feature.amenities.reservation_views.reservation_detail_page.ReservationDetailRootActivity
import com.elnorel.elnorel.model.domain.BmxReservation
import com.elnorel.elnorel.domain.model.ReservationStatus
import com.elnorel.elnorel.model.domain.analytics.EventId
import com.elnorel.elnorel.model.domain.analytics.ParamId
import com.elnorel.elnorel.model.domain.analytics.ScreenId
import com.elnorel.elnorel.model.dto.ApiReservationKeySchedule
import com.google.android.material.datepicker.CalendarConstraints
import com.google.android.material.datepicker.MaterialDatePicker
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.timepicker.MaterialTimePicker
import com.google.android.material.timepicker.TimeFormat
import java.util.Calendar
import java.util.concurrent.TimeUnit
import kotlin.math.sign

class ReservationKeySettingsFragment : BaseFragment(null) {

    /**
     * The ordinal order must match the order of the radio group's children, because
     * setupRadioGroup maps a child index to an ordinal and back.
     */
    enum class SendTimeSelection { SEND_NOW, SEND_24_HRS_BEFORE, SEND_CUSTOM }

    /**
     * Set in onCreateView and cleared in onDestroyView; reach it through currentBinding while the
     * view exists.
     */
    private var binding: ReservationKeySettingsBinding? = null
    /**
     * Scoped to the activity, so currentReservation and the LiveData are shared with the hosting
     * activity.
     */
    private val viewModel by activityViewModels<ReservationDetailViewModel>()
    private val analyticsRepository by inject<AnalyticsRepository>()
    private val screenTracker by inject<AnalyticsTracker>()
    /**
     * Both builders are reused on every picker opening; each opening sets the title, the selection
     * and the other values again before build.
     */
    private val datePickerBuilder = MaterialDatePicker.Builder.datePicker()
    private val timePickerBuilder = MaterialTimePicker.Builder()
    /**
     * Must equal -TimeUnit.DAYS.toSeconds(1) in updateSchedule, so that a saved 24-hour offset is
     * read back as SEND_24_HRS_BEFORE.
     */
    private val ONE_DAY_SECONDS: Long = 86400L

    /**
     * The candidate send time. The picker callbacks replace it and never let it end after
     * reservationStartTime.
     */
    private lateinit var curDateTimeSelection: Calendar
    private lateinit var reservationStartTime: Calendar
    private lateinit var dateConstraints: CalendarConstraints
    private var timeFormat: Int = 0
    /**
     * Every edit goes into this copy. The confirm button compares it with the view model's
     * reservation using != to decide whether there is anything to save.
     */
    private lateinit var modifiedReservation: BmxReservation
    private lateinit var reservationStatus: ReservationStatus
    private var sendTimeSelection = SendTimeSelection.SEND_NOW
    /**
     * Ids of the radio group's children, in layout order.
     */
    private lateinit var listRadioButtonIds: List<Int>
    private var snackbar: Snackbar? = null

    private val tracker get() = screenTracker
    /**
     * This throws if used before onCreateView or after onDestroyView.
     */
    private val currentBinding get() = binding!!
    private val currentViewModel get() = viewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A copy, so the view model's reservation stays unchanged until the user confirms.
        modifiedReservation = currentViewModel.currentReservation.copy()
        reservationStartTime = currentViewModel.currentReservation.getStartTimeOrNow()
        // The offset is in seconds relative to the start; a reservation with no key schedule
        // counts as 0.
        val offset = modifiedReservation.keySchedule?.offset ?: 0L
        curDateTimeSelection = reservationStartTime.copy().also {
            // Converts seconds to milliseconds; for example, an offset of -3600 puts the selection
            // one hour before the start.
            it.timeInMillis += 1000 * offset
        }

        // if the current time selection date is before today, use the reservation date
        val today = Calendar.getInstance().startOfToday()
        if (curDateTimeSelection.before(today)) {
            curDateTimeSelection = reservationStartTime.copy()
        }

        // Get the reservation status
        reservationStatus = modifiedReservation.reservationStatus

        // Parse the initial send time selection
        sendTimeSelection = when (offset) {
            // Only exact values map to the fixed options; any other offset, such as -7200, opens
            // as SEND_CUSTOM.
            0L -> SendTimeSelection.SEND_NOW
            -ONE_DAY_SECONDS -> SendTimeSelection.SEND_24_HRS_BEFORE
            else -> SendTimeSelection.SEND_CUSTOM
        }

        // The time picker always uses the 12-hour clock, whatever the device setting is.
        timeFormat = TimeFormat.CLOCK_12H

        // Limits the days the date picker offers, using a validator built from the reservation
        // start.
        dateConstraints = CalendarConstraints.Builder()
            .setValidator(ReservationDateConstraint(reservationStartTime))
            .build()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Uses the fragment's own layoutInflater rather than the inflater parameter.
        binding = ReservationKeySettingsBinding.inflate(layoutInflater, container, false)
        binding?.lifecycleOwner = viewLifecycleOwner
        // Pushes the initial selection computed in onCreate into the layout.
        binding?.setSelectedDate(curDateTimeSelection)
        // Must come before updateDateTimeVisibility, which reads the sendTimeSelection this step
        // restores.
        setupRadioGroup()
        updateDateTimeVisibility()
        return currentBinding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupToolbar()

        // These two buttons open the date and time pickers. updateDateTimeVisibility enables them
        // only for a custom send time.
        currentBinding.saveButton.setOnClickListener { showDatePicker() }
        currentBinding.cancelButton.setOnClickListener { showTimePicker() }

        // set the text input listener to update instructions
        currentBinding.inputLayout.apply {
            // Completed reservations get a disabled field and no watcher, but the stored text is
            // still shown.
            if (reservationStatus == ReservationStatus.COMPLETED) {
                isEnabled = false
            } else {
                editText?.addTextChangedListener(object : TextWatcher {
                    override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {}
                    override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {}
                    override fun afterTextChanged(s: Editable?) {
                        // Every keystroke writes into the copy and checks again whether the
                        // confirm button should be enabled.
                        modifiedReservation.instructions = s.toString()
                        updateSaveButton()
                    }
                })
            }
            // Runs after the watcher is attached, so the watcher also fires for this first text
            // and writes the same instructions back into the copy.
            editText?.setText(currentViewModel.currentReservation.instructions)
        }

        // save the modified reservation
        currentBinding.confirmButton.setOnClickListener {
            // The panel stays visible until one of the observers in observeViewModel hides it.
            currentViewModel.updateReservationSettings(modifiedReservation)
            currentBinding.keySettingsPanel.root.visibility = View.VISIBLE
            analyticsRepository.logEvent(EventId.RESERVATION_KEY_SETTINGS_SAVE_ACTION)
        }
        // Sets the confirm button's initial state before the user has made any change.
        updateSaveButton()

        // The observers are tied to viewLifecycleOwner, so they stop at onDestroyView.
        observeViewModel()

        tracker.trackScreen(
            ScreenId.AMENITY_RESERVATION_DETAILS_KEY_SETTINGS,
            ReservationKeySettingsFragment::class.java
        )
    }

    private fun setupToolbar() {
        // The cast throws if the host is any other activity.
        val activity = requireActivity() as ReservationDetailRootActivity
        activity.setSupportActionBar(currentBinding.toolbar)
        activity.supportActionBar?.also {
            it.setDisplayHomeAsUpEnabled(true)
            it.setDisplayShowHomeEnabled(true)
        }
        currentBinding.toolbar.setNavigationOnClickListener { navigateBack() }
    }

    private fun showDatePicker() {
        // Opens on the current candidate, in milliseconds.
        val datePicker = datePickerBuilder
            .setTitleText(resources.getString(R.string.key_settings_send_time_label))
            .setSelection(curDateTimeSelection.timeInMillis)
            .setCalendarConstraints(dateConstraints)
            .build()
        // result is the chosen day in epoch milliseconds.
        datePicker.addOnPositiveButtonClickListener { result ->
            val selectedDate = curDateTimeSelection.copy().also {
                // Keeps the current hour, minute and second; only the day comes from the picker.
                it.timeInMillis = result
                it.set(Calendar.HOUR_OF_DAY, curDateTimeSelection.get(Calendar.HOUR_OF_DAY))
                it.set(Calendar.MINUTE, curDateTimeSelection.get(Calendar.MINUTE))
                it.set(Calendar.SECOND, curDateTimeSelection.get(Calendar.SECOND))
            }
            // correct the day when the local zone is behind UTC
            val dateShift = (
                selectedDate.get(Calendar.ZONE_OFFSET) + selectedDate.get(Calendar.DST_OFFSET)
            ).sign
            // MaterialDatePicker returns the chosen day as midnight UTC. In a zone behind UTC that
            // instant falls on the previous local day, so the day is rolled forward by one
            // (-dateShift is +1). For example, at UTC-5 picking the 10th gives 19:00 on the 9th,
            // which moves back to the 10th. add carries into the next year when needed.
            if (dateShift == -1) {
                // subtract the shift to get the correct date
                selectedDate.add(Calendar.DAY_OF_YEAR, -dateShift)
            }
            curDateTimeSelection.set(Calendar.YEAR, selectedDate.get(Calendar.YEAR))
            curDateTimeSelection.set(Calendar.DAY_OF_YEAR, selectedDate.get(Calendar.DAY_OF_YEAR))
            // check if the selected day is after the reservation time
            if (!selectedDate.before(reservationStartTime)) {
                // if it's after, set the time to the reservation time
                Toast.makeText(
                    requireContext(),
                    getString(R.string.key_settings_selected_date_after_reservation_start_message),
                    Toast.LENGTH_SHORT
                ).show()
                // Any choice at or after the start is clamped to the start itself, which gives an
                // offset of 0. onCreate reads that offset back as SEND_NOW.
                curDateTimeSelection = reservationStartTime.clone() as Calendar
            } else {
                curDateTimeSelection = selectedDate
            }
            // Recomputes the offset from the new selection and logs the choice.
            updateSchedule()
            // push the new selection to the layout
            currentBinding.setVariable(30, curDateTimeSelection)
            // Applies the binding change at once instead of waiting for the next frame.
            currentBinding.executePendingBindings()
        }
        datePicker.show(childFragmentManager, "KeySettingsDatePicker")
    }

    private fun showTimePicker() {
        val timePicker = timePickerBuilder
            .setTimeFormat(timeFormat)
            .setHour(curDateTimeSelection.get(Calendar.HOUR_OF_DAY))
            .setMinute(curDateTimeSelection.get(Calendar.MINUTE))
            .setTitleText(resources.getString(R.string.key_settings_send_time_label))
            .build()
        timePicker.addOnPositiveButtonClickListener { result ->
            val selectedDate = curDateTimeSelection.clone() as Calendar
            // hour is read in 24-hour form even on a 12-hour picker, which matches HOUR_OF_DAY.
            // Seconds carry over from the previous selection.
            selectedDate.set(Calendar.HOUR_OF_DAY, timePicker.hour)
            selectedDate.set(Calendar.MINUTE, timePicker.minute)

            // check if the selected day is after the reservation time
            if (!selectedDate.before(reservationStartTime)) {
                // if it's after, set the time to the reservation time
                Toast.makeText(
                    requireContext(),
                    getString(R.string.key_settings_selected_date_after_reservation_start_message),
                    Toast.LENGTH_SHORT
                ).show()
                // The same clamp as in the date picker: a time at or after the start becomes the
                // start.
                curDateTimeSelection = reservationStartTime.clone() as Calendar
            } else {
                curDateTimeSelection = selectedDate
            }
            updateSchedule()
            // push the new selection to the layout
            currentBinding.setVariable(30, curDateTimeSelection)
            currentBinding.executePendingBindings()
        }
        timePicker.show(childFragmentManager, "KeySettingsTimePicker")
    }

    private fun navigateBack() {
        requireActivity().onBackPressed()
    }

    private fun setupRadioGroup() {
        // The order of the children decides which option each index stands for.
        listRadioButtonIds = currentBinding.radioGroup.children.map { it.id }.toList()
        // Needs at least three children, laid out in enum order; otherwise the lookup by ordinal
        // goes out of range.
        currentBinding.radioGroup.check(listRadioButtonIds[sendTimeSelection.ordinal])
        if (reservationStatus == ReservationStatus.COMPLETED) {
            // Casts each touchable child to RadioButton to disable it.
            currentBinding.radioGroup.touchables.forEach {
                (it as RadioButton).isEnabled = false
            }
        } else {
            currentBinding.radioGroup.setOnCheckedChangeListener { _, id ->
                sendTimeSelection = SendTimeSelection.values()[listRadioButtonIds.indexOf(id)]
                // Choosing an option updates the schedule at once, even if no picker is opened.
                updateSchedule()
                updateDateTimeVisibility()
            }
        }
    }

    private fun updateSchedule() {
        val offsetSeconds: Long
        val scheduleAction = when (sendTimeSelection) {
            SendTimeSelection.SEND_NOW -> {
                offsetSeconds = 0
                "now"
            }
            SendTimeSelection.SEND_24_HRS_BEFORE -> {
                // Gives -86400, the same value as ONE_DAY_SECONDS with its sign flipped.
                offsetSeconds = -TimeUnit.DAYS.toSeconds(1)
                "in_day_before"
            }
            SendTimeSelection.SEND_CUSTOM -> {
                // For example, a start at 10:00 and a selection at 08:30 on the same day give
                // -5,400,000 ms, which becomes -5400 s; integer division drops any leftover
                // milliseconds.
                val millisecondsDiff =
                    curDateTimeSelection.timeInMillis - reservationStartTime.timeInMillis
                offsetSeconds = millisecondsDiff / 1000
                "custom"
            }
        }
        // Logs one event on every schedule change, labelled with the chosen action.
        analyticsRepository.logEvent(
            EventId.RESERVATION_KEY_SETTINGS_SEND_ACTION,
            mapOf(ParamId.ACTION to scheduleAction).toFirebaseBundle()
        )
        // Stores the offset together with the start time it is measured from.
        modifiedReservation.keySchedule = ApiReservationKeySchedule(
            offsetSeconds,
            reservationStartTime
        )
        updateSaveButton()
    }

    private fun updateDateTimeVisibility() {
        // The date and time controls appear only for a custom send time on a reservation that is
        // not completed.
        val visible =
            (reservationStatus != ReservationStatus.COMPLETED) && (sendTimeSelection == SendTimeSelection.SEND_CUSTOM)
        currentBinding.titleText.visibility = if (visible) View.VISIBLE else View.GONE
        currentBinding.rootLayout.visibility = if (visible) View.VISIBLE else View.GONE
        currentBinding.saveButton.isEnabled = visible
        currentBinding.cancelButton.isEnabled = visible
    }

    private fun updateSaveButton() {
        currentBinding.confirmButton.apply {
            // Completed reservations hide the button. Otherwise it is enabled only while the copy
            // differs from the view model's reservation.
            visibility =
                if (reservationStatus != ReservationStatus.COMPLETED) View.VISIBLE else View.GONE
            isEnabled = if (reservationStatus != ReservationStatus.COMPLETED)
                (modifiedReservation != currentViewModel.currentReservation)
            else
                false
        }
    }

    private fun observeViewModel() {
        // A true value ends loading, hides the panel shown by the confirm button and leaves the
        // screen.
        currentViewModel.reservationUpdated.observe(viewLifecycleOwner) {
            if (it == true) {
                currentViewModel.finishLoading()
                currentBinding.keySettingsPanel.root.visibility = View.GONE
                navigateBack()
            }
        }
        currentViewModel.error.observe(viewLifecycleOwner) {
            // On error the screen stays open and the user can try again.
            if (it == true) {
                currentViewModel.finishLoading()
                currentBinding.keySettingsPanel.root.visibility = View.GONE
                showError(R.string.error)
            }
        }
    }

    private fun showError(@StringRes messageId: Int) {
        // Built on the first error and reused; later calls only change the text.
        if (snackbar == null) {
            snackbar = Snackbar.make(
                currentBinding.root,
                "",
                Snackbar.LENGTH_SHORT
            ).setAnchorView(currentBinding.cardView).setBackgroundTint(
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
        snackbar?.setText(messageId)?.show()
    }

    companion object {

        /**
         * Takes no arguments; the fragment reads its reservation from the activity's view model.
         */
        fun newInstance() = ReservationKeySettingsFragment()
    }
}
