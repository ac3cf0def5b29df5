/*
 * Runs an amenity reservation flow. On creation it fetches the amenity for the current tenant's
 * unit, picks the month of the earliest bookable time and loads that month's reservable times. UI
 * events then move between months, pick a day, toggle timeslots, filter days by duration and
 * submit. Every state change is a BookingAction sent through stateReducer.onEvent, which
 * reduceState turns into a copied BookingSharedViewState. Month fetches share one cancellable job,
 * so starting a new month load cancels the one still running.
 */
package com.elnorel.elnorel.feature.amenity.reservation

import androidx.lifecycle.viewModelScope
import analytics.events.ErrorUtils
import analytics.events.StringUtils
import analytics.events.startOfMonth
import app.doors.release.ReservableTimeMapper
import app.support.DateTimeUtils
import app.support.TenantHolder
import com.elnorel.elnorel.core.BaseViewModel
import com.elnorel.elnorel.data.repository.AmenityDetailsRepository
import com.elnorel.elnorel.feature.amenity.reservation.BookingSharedViewState.MonthLoadState
import com.elnorel.elnorel.feature.amenity.reservation.BookingSharedViewState.SubmissionState
import com.elnorel.elnorel.model.domain.BmxAmenitySpace
import com.elnorel.elnorel.model.domain.reservabletimes.BmxReservableDay
import com.elnorel.elnorel.model.domain.reservabletimes.BmxReservableTimeslot
import com.elnorel.elnorel.model.dto.ApiAmenitySpace
import com.elnorel.elnorel.model.dto.ApiReservationData
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import logging3.AppLogger
import moe.banana.jsonapi2.HasOne

/**
 * Loads amenity reservability, owns month/day/timeslot selection, exposes state
 * and submits the reservation.
 */
class AmenityReservationSharedViewModel(
    private val amenityId: String,
    private val repository: AmenityDetailsRepository,
) : BaseViewModel<BookingSharedViewState, BookingAction>(BookingSharedViewState()) {

    /**
     * The month fetch in flight. It is cancelled before each new month load, so a slower earlier
     * response cannot overwrite the month now selected.
     */
    private var reservableMonthJob: Job? = null
    /**
     * Cleared only when a month fetch succeeds. While true, a loaded month with seven or fewer
     * reservable days is skipped in favour of the next month.
     */
    private var isInitialLoad = true

    init { loadAmenity() }

    /**
     * Returns without touching state when there is no tenant or no unit id, or when
     * StringUtils.digitsOnly leaves the id blank. In those cases the loading flag is never set.
     */
    private fun loadAmenity() {
        val tenant = TenantHolder.getCurrentTenant() ?: return
        val unitId = tenant.unit?.id?.let { StringUtils.digitsOnly(it) } ?: return
        if (unitId.isBlank()) return

        // The loading flag is set before the launch and cleared again by either SetAmenity or
        // SetAmenityLoadFailed.
        stateReducer.onEvent(BookingAction.SetIsLoadingAmenity)
        viewModelScope.launch {
            // On success the order matters. SetAmenity must come first, because showMonth later
            // reads the amenity from state, and SetSelectedMonth must come before the load,
            // because showNextMonth reads selectedMonth.
            repository.fetchAmenitySpace(unitId, amenityId).fold(
                onSuccess = { amenity ->
                    val timeZoneId = tenant.building?.timeZone
                    if (DateTimeUtils.getTimeZoneOrDefault(timeZoneId).id != timeZoneId) {
                        // A zone id that differs from the building's means the id was null or not
                        // recognised. The mismatch is logged and reported, but loading goes on
                        // with the fallback zone.
                        AppLogger.generalLogger.logWarningMessage(
                            "BookingSharedViewModel building timeZone '$timeZoneId' missing/unrecognized; amenity times will use the device default"
                        )
                        ErrorUtils.reportError(
                            IllegalStateException("Missing or invalid building timeZone '$timeZoneId'"),
                            "BookingSharedViewModel",
                        )
                    }
                    stateReducer.onEvent(BookingAction.SetAmenity(amenity, tenant.building?.amenityReservationsFeeStrategy, timeZoneId))
                    val month = computeEarliestBookable(amenity).startOfMonth()
                    stateReducer.onEvent(BookingAction.SetSelectedMonth(month))
                    loadReservableMonth(month, amenity)
                },
                onFailure = { t ->
                    AppLogger.coreLogger.logInfo("BookingSharedViewModel loadAmenity failed: ${t.message}")
                    stateReducer.onEvent(BookingAction.SetAmenityLoadFailed)
                },
            )
        }
    }

    /**
     * Requests one month, from the given start to the same instant one month later. For example, 1
     * March 00:00 gives an end of 1 April 00:00.
     */
    private fun loadReservableMonth(month: Calendar, amenity: BmxAmenitySpace) {
        val tenant = TenantHolder.getCurrentTenant() ?: return
        val unitId = tenant.unit?.id?.let { StringUtils.digitsOnly(it) } ?: return
        if (unitId.isBlank()) return

        reservableMonthJob?.cancel()
        stateReducer.onEvent(BookingAction.SetMonthLoading)

        // Days are mapped in the building's zone, or in the fallback zone when the id is missing.
        val timeZone = DateTimeUtils.getTimeZoneOrDefault(tenant.building?.timeZone)
        val startDate = month.time
        // The month is cloned, so the Calendar stored as selectedMonth is not shifted forward.
        val endDate = (month.clone() as Calendar).apply { add(Calendar.MONTH, 1) }.time

        // When the first loaded month is skipped, SetMonthLoaded is never sent for it.
        // showNextMonth then loads the next month, which is shown whatever its day count, because
        // isInitialLoad is already false.
        reservableMonthJob = viewModelScope.launch {
            repository.fetchReservableTimes(unitId, amenityId, startDate, endDate).fold(
                onSuccess = { window ->
                    val reservableMonth = ReservableTimeMapper.buildReservableMonth(amenity, month, window, timeZone)

                    val shouldSkip = isInitialLoad && reservableMonth.days.size <= 7
                    isInitialLoad = false

                    if (shouldSkip) showNextMonth() else stateReducer.onEvent(BookingAction.SetMonthLoaded(reservableMonth))
                },
                onFailure = { t ->
                    AppLogger.coreLogger.logInfo("BookingSharedViewModel fetchReservableTimes failed: ${t.message}")
                    stateReducer.onEvent(BookingAction.SetMonthFailed)
                },
            )
        }
    }

    /**
     * Does nothing until an amenity is in state. SetSelectedMonth also clears the selected day and
     * timeslots.
     */
    private fun showMonth(month: Calendar) {
        val amenity = stateReducer.value.amenity ?: return
        val startMonth = month.startOfMonth()
        stateReducer.onEvent(BookingAction.SetSelectedMonth(startMonth))
        loadReservableMonth(startMonth, amenity)
    }

    /**
     * Adds one month to a clone of the selected month, so the stored month is not changed.
     */
    private fun showNextMonth() {
        val month = stateReducer.value.selectedMonth ?: return
        showMonth((month.clone() as Calendar).apply { add(Calendar.MONTH, 1) })
    }

    /**
     * Backward navigation stops at the current month on the device calendar. From this month, the
     * previous month lies before the current month's start, so the event is ignored.
     */
    private fun showPreviousMonth() {
        val month = stateReducer.value.selectedMonth ?: return
        val previous = (month.clone() as Calendar).apply { add(Calendar.MONTH, -1) }
        if (!previous.before(Calendar.getInstance().startOfMonth())) showMonth(previous)
    }

    /**
     * Adds the minimum lead time in seconds to now; a value of zero or less leaves now unchanged.
     * For example, a lead of 172800 s (two days) on 30 April gives 2 May, so May is the first
     * month loaded.
     */
    private fun computeEarliestBookable(amenity: BmxAmenitySpace): Calendar {
        val earliest = Calendar.getInstance()
        if (amenity.minimumLeadTime > 0) {
            earliest.add(Calendar.SECOND, amenity.minimumLeadTime)
        }
        return earliest.startOfMonth()
    }

    /**
     * Days with no available slot cannot be selected. Selecting a day clears any slots chosen
     * earlier.
     */
    private fun selectDay(day: BmxReservableDay) {
        if (!day.hasAvailableSlot()) return
        stateReducer.onEvent(BookingAction.SetSelectedDay(day))
    }

    /**
     * With no amenity, both the maximum duration and the slot length passed on are zero. Only
     * adding a slot runs expansion, so removing one from the middle can leave a gap. The reducer
     * flags that gap.
     */
    private fun toggleTimeslot(timeSlot: BmxReservableTimeslot) {
        val day = stateReducer.value.selectedDay ?: return
        val amenity = stateReducer.value.amenity
        val maxSlots = day.getMaxBookableSlots(amenity?.maxReservationDurationMillis ?: 0, getSlotDurationMillis(amenity))
        val current = stateReducer.value.selectedTimeslots.toMutableList()

        val isSelected = current.contains(timeSlot)
        if (!isSelected) current.add(timeSlot) else current.remove(timeSlot)

        val updated = if (!isSelected) expandToContiguousRange(day, current, maxSlots) else current
        stateReducer.onEvent(BookingAction.SetSelectedTimeslots(updated.sortedBy { it.start.timeInMillis }))
    }

    /**
     * Fills in every slot between the earliest and latest selected ones, but only when that span
     * fits within maxSlots and every slot in it is available. Otherwise the selection comes back
     * sorted but unchanged. For example, indices 2 and 5 with maxSlots 6 become 2 to 5; with
     * maxSlots 3 they stay 2 and 5.
     */
    private fun expandToContiguousRange(
        day: BmxReservableDay,
        current: List<BmxReservableTimeslot>,
        maxSlots: Int,
    ): List<BmxReservableTimeslot> {
        if (current.size <= 1) return current

        val sorted = current.sortedBy { it.start.timeInMillis }
        // Slots are located in the day's list with indexOf, so they are matched by equality. A
        // slot missing from the list aborts the expansion.
        val start = day.timeSlots.indexOf(sorted.first())
        val end = day.timeSlots.indexOf(sorted.last())
        if (start < 0 || end < 0 || end - start + 1 > maxSlots) return sorted

        for (i in start..end) {
            if (!day.timeSlots[i].isAvailable) return sorted
        }

        // subList returns a view of day.timeSlots. The caller's sortedBy copies it into a new list
        // before it is stored.
        return day.timeSlots.subList(start, end + 1)
    }

    /**
     * The scheduling increment is read in seconds. For example, 900 becomes 900000 ms; with no
     * amenity the result is 0.
     */
    private fun getSlotDurationMillis(amenity: BmxAmenitySpace?): Long =
        amenity?.let { TimeUnit.SECONDS.toMillis(it.schedulingIncrement.toLong()) } ?: 0L

    /**
     * Returns an empty list unless the month is loaded. Days before today are dropped, and when
     * the filter is above zero, days with less total available time are dropped as well.
     */
    private fun filterReservableDays(
        loadState: MonthLoadState?,
        minimumDurationHours: Int,
        timeZone: TimeZone,
    ): List<BmxReservableDay> {
        val loaded = loadState as? MonthLoadState.MonthLoadStateLoaded ?: return emptyList()
        val days = loaded.month?.days ?: return emptyList()

        // Today's midnight is taken in the given zone, so "past" follows that zone rather than the
        // device's zone.
        val today = Calendar.getInstance(timeZone).apply {
            set(Calendar.HOUR_OF_DAY, 0)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }.timeInMillis

        val futureDays = days.filter { it.day.timeInMillis >= today }
        if (minimumDurationHours <= 0) return futureDays

        // For example, a two-hour filter keeps only days with at least 7,200,000 ms available.
        val minimumDurationMillis = TimeUnit.HOURS.toMillis(minimumDurationHours.toLong())
        return futureDays.filter { it.getAvailableDurationMillis() >= minimumDurationMillis }
    }

    /** A selection is non-contiguous if any two consecutive slots (sorted by start) have a gap. */
    private fun isSelectionNonContiguous(selected: List<BmxReservableTimeslot>): Boolean {
        val sorted = selected.sortedBy { it.start.timeInMillis }
        // Zero or one slot never counts as gapped.
        if (sorted.size < 2) return false
        for (i in 0 until sorted.size - 1) {
            // Slots count as adjacent only when one ends at exactly the millisecond the next
            // starts.
            if (sorted[i].end.timeInMillis != sorted[i + 1].start.timeInMillis) return true
        }
        return false
    }

    /**
     * Submits nothing without an amenity, selected slots and a digits-only unit id. The Submitting
     * state is set only after all these checks pass.
     */
    private fun submitReservation() {
        val amenity = stateReducer.value.amenity ?: return
        val selectedSlots = stateReducer.value.selectedTimeslots
        if (selectedSlots.isEmpty()) return

        val tenant = TenantHolder.getCurrentTenant() ?: return
        val unitId = tenant.unit?.id?.let { StringUtils.digitsOnly(it) } ?: ""
        if (unitId.isBlank()) return

        stateReducer.onEvent(BookingAction.SetSubmissionState(SubmissionState.SubmissionStateSubmitting))

        val orderedSlots = selectedSlots.sortedBy { it.start.timeInMillis }
        val start = orderedSlots.first().start.time
        // Duration runs from the first slot's start to the last slot's end. For example,
        // 10:00–10:30 plus 10:30–11:00 gives 3600 seconds.
        val durationSeconds =
            TimeUnit.MILLISECONDS.toSeconds(orderedSlots.last().end.timeInMillis - orderedSlots.first().start.timeInMillis)

        // Date and time are formatted in the building's time zone.
        val buildingTimeZone = DateTimeUtils.getTimeZoneOrDefault(tenant.building?.timeZone)
        // Locale.US keeps ASCII digits whatever the device locale is.
        val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.US).apply { timeZone = buildingTimeZone }
        val timeFormat = SimpleDateFormat("HH:mm:ss", Locale.US).apply { timeZone = buildingTimeZone }

        // The reservation refers to the amenity as a JSON:API has-one relationship that carries
        // only its id.
        val amenityResource = ApiAmenitySpace().apply { id = amenity.amenitySpaceId }
        val reservation = ApiReservationData(
            dateFormat.format(start),
            timeFormat.format(start),
            durationSeconds.toString(),
        ).apply { amenitySpace = HasOne(amenityResource) }

        // No job is kept here, so each SubmitRequest starts its own request.
        viewModelScope.launch {
            repository.createReservation(unitId, reservation).fold(
                onSuccess = { saved ->
                    stateReducer.onEvent(BookingAction.SetSubmissionState(SubmissionState.SubmissionStateSuccess(saved)))
                },
                onFailure = { t ->
                    AppLogger.coreLogger.logInfo("BookingSharedViewModel submitReservation failed: ${t.message}")
                    stateReducer.onEvent(BookingAction.SetSubmissionState(SubmissionState.SubmissionStateError))
                },
            )
        }
    }

    /**
     * Delegates to reduceState. That reducer also filters days against the current clock, so it is
     * not purely a function of the state and action.
     */
    override fun reducer(state: BookingSharedViewState, action: BookingAction): BookingSharedViewState =
        reduceState(state, action)

    /**
     * The single entry point for UI events. The duration filter, clear and dismiss events go
     * straight to the reducer.
     */
    fun handleUiEvent(event: BookingSharedUiEvent) {
        when (event) {
            BookingSharedUiEvent.ShowNextMonth -> showNextMonth()
            BookingSharedUiEvent.ShowPreviousMonth -> showPreviousMonth()
            is BookingSharedUiEvent.SelectDay -> selectDay(event.day)
            is BookingSharedUiEvent.DurationFilter ->
                stateReducer.onEvent(BookingAction.SetDurationFilter(event.hours))
            is BookingSharedUiEvent.ToggleTimeslot -> toggleTimeslot(event.timeslot)
            BookingSharedUiEvent.ClearSelection ->
                stateReducer.onEvent(BookingAction.ClearTimeslots)
            BookingSharedUiEvent.SubmitRequest -> submitReservation()
            BookingSharedUiEvent.Dismiss ->
                stateReducer.onEvent(BookingAction.SetSubmissionState(SubmissionState.SubmissionStateIdle))
        }
    }

    /**
     * timeZone and durationFilterHours are read from the incoming state through the with(state)
     * receiver.
     */
    protected fun reduceState(state: BookingSharedViewState, action: BookingAction): BookingSharedViewState =
        with(state) {
            when (action) {
                is BookingAction.SetAmenity ->
                    copy(
                        isLoadingAmenity = false,
                        amenity = action.amenity,
                        feeStrategy = action.feeStrategy,
                        timeZoneId = action.timeZoneId,
                    )

                // The amenity stays null after a failure, so month navigation and submission then
                // return early.
                BookingAction.SetAmenityLoadFailed ->
                    copy(isLoadingAmenity = false)

                is BookingAction.SetSelectedMonth ->
                    copy(
                        selectedMonth = action.month,
                        selectedDay = null,
                        selectedTimeslots = emptyList(),
                        isTimeslotSelectionGapped = false,
                    )

                // Filtered days are emptied while loading, so days from the previous month are not
                // shown against the new one.
                BookingAction.SetMonthLoading ->
                    copy(monthLoadState = MonthLoadState.MonthLoadStateLoading, filteredDays = emptyList())

                is BookingAction.SetMonthLoaded -> {
                    // Days are filtered with the duration filter already in state, so a filter
                    // picked before the month arrives still applies.
                    val loaded = MonthLoadState.MonthLoadStateLoaded(action.month)
                    copy(
                        monthLoadState = loaded,
                        filteredDays = filterReservableDays(loaded, durationFilterHours, timeZone),
                    )
                }

                // A failed month shows no days, but the selected month is kept, so navigation can
                // still move from it.
                BookingAction.SetMonthFailed ->
                    copy(monthLoadState = MonthLoadState.MonthLoadStateError, filteredDays = emptyList())

                is BookingAction.SetSelectedDay ->
                    copy(
                        selectedDay = action.day,
                        selectedTimeslots = emptyList(),
                        isTimeslotSelectionGapped = false,
                    )

                is BookingAction.SetDurationFilter ->
                    copy(
                        durationFilterHours = action.hours,
                        filteredDays = filterReservableDays(monthLoadState, action.hours, timeZone),
                        selectedDay = null,
                        selectedTimeslots = emptyList(),
                        isTimeslotSelectionGapped = false,
                    )

                is BookingAction.SetSelectedTimeslots ->
                    copy(
                        selectedTimeslots = action.slots,
                        isTimeslotSelectionGapped = isSelectionNonContiguous(action.slots),
                    )

                // Clears only the slots; the selected day stays.
                BookingAction.ClearTimeslots ->
                    copy(selectedTimeslots = emptyList(), isTimeslotSelectionGapped = false)

                // Set just before the amenity fetch is launched.
                BookingAction.SetIsLoadingAmenity ->
                    copy(isLoadingAmenity = true)

                is BookingAction.SetSubmissionState ->
                    copy(submissionState = action.submissionState)
            }
        }

    companion object
}
