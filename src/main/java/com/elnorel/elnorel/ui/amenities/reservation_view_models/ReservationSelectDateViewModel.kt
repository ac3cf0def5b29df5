/*
 * Drives a month-by-month reservation date picker for one amenity space: it fetches the reservable
 * month from the repository, turns it into day slots filtered by the chosen duration, and
 * publishes them through LiveData. loadForAmenity must run first, since it sets the lateinit
 * amenitySpace and the availability cap that every fetch uses. Month navigation shifts
 * displayedMonth in place and starts a debounced fetch, while selectDuration rebuilds from the
 * cached month without fetching. displayedMonth, timeFilter, days and reservableMonth are shared
 * by the main thread and the io fetch coroutine, and the same timeFilter instance is published
 * with every result.
 */
package com.elnorel.elnorel.ui.amenities.reservation_view_models

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.elnorel.elnorel.data.repositories.amenity_reservations.ReservationDateRepository
import com.elnorel.elnorel.domain.model.BmxAmenitySpace
import com.elnorel.elnorel.model.domain.reservabletimes.BmxReservableDay
import com.elnorel.elnorel.model.domain.reservabletimes.BmxReservableMonth
import com.elnorel.elnorel.ui.amenities.reservation_views.reservation_date_time.reservation_select_date.view_data.ReservationDuration
import logging3.AppLogger
import com.elnorel.elnorel.utils.Event
import com.google.firebase.crashlytics.FirebaseCrashlytics
import dates.CalendarCopier
import concurrency.CoroutineDispatchers
import timeslots.TimeFilter
import timeslots.TimeSlot
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.Calendar
import java.util.Comparator
import java.util.Date
import java.util.concurrent.TimeUnit

class ReservationSelectDateViewModel
constructor(private val reservationDateRepository: ReservationDateRepository,
            private val dispatchers: CoroutineDispatchers) : ViewModel() {


    // Orders reservable days by their epoch milliseconds, so assignDays can walk them
    // chronologically.
    class ReservableDayComparator : Comparator<BmxReservableDay> {
        override fun compare(o1: BmxReservableDay, o2: BmxReservableDay): Int {
            return o1.date.time.time.compareTo(o2.date.time.time)
        }
    }

    // Ignores modelClass and always builds this view model, so it only works when the requested
    // class is ReservationSelectDateViewModel.
    class Factory(
        private val reservationDateRepository: ReservationDateRepository,
        private val dispatchers: CoroutineDispatchers
    ) :
            ViewModelProvider.Factory {

        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            return ReservationSelectDateViewModel(
                    reservationDateRepository,
                    dispatchers
            ) as T
        }
    }

    private val durationLiveData: MutableLiveData<ReservationDuration> = MutableLiveData()
    private val validDurationLiveData: MutableLiveData<Boolean> = MutableLiveData()
    val validDuration: LiveData<Boolean> get() = validDurationLiveData
    val duration: LiveData<ReservationDuration> get() = durationLiveData
    private val dateLabelLiveData: MutableLiveData<String> = MutableLiveData()
    val dateLabel: LiveData<String> get() = dateLabelLiveData
    private val previousEnabledLiveData: MutableLiveData<Boolean> = MutableLiveData()
    val previousEnabled: LiveData<Boolean> get() = previousEnabledLiveData
    private val reservableTimesLiveData: MutableLiveData<Pair<List<TimeSlot>, TimeFilter>> =
            MutableLiveData()
    val reservableTimes: LiveData<Pair<List<TimeSlot>, TimeFilter>>
        get() = reservableTimesLiveData
    private val selectedTimeLiveData = MutableLiveData<Event<ReservationDuration>>()
    val selectedTime: LiveData<Event<ReservationDuration>> get() = selectedTimeLiveData

    private val selectedDayLiveData = MutableLiveData<Event<BmxReservableDay>>()
    val selectedDay: LiveData<Event<BmxReservableDay>> get() = selectedDayLiveData

    // Both lazies resolve to one MutableLiveData starting at false; fetchError exposes it
    // read-only while fetch paths set it to true.
    private val fetchErrorFlagLazy = lazy { MutableLiveData(false) }
    private fun fetchErrorFlag() = fetchErrorFlagLazy.value
    private val fetchErrorLazy = lazy { fetchErrorFlag() }
    val fetchError: LiveData<Boolean> get() = fetchErrorLazy.value

    // The handler may run on the io thread, so it relaunches on viewModelScope to set the LiveData
    // value directly, then clears the slots and raises the error flag.
    private val exceptionHandler = CoroutineExceptionHandler { _, throwable ->
        throwable.printStackTrace()

        viewModelScope.launch {
            AppLogger.d("ReservableHours/HTTP:", throwable.stackTraceToString())
            FirebaseCrashlytics.getInstance().recordException(throwable)
            reservableTimesLiveData.value = Pair(emptyList(), timeFilter)
            fetchErrorFlag()?.postValue(true)
        }
    }

    // Shared by every loadDebounced call, so at most one delayed fetch is pending.
    private var debounceJob: Job? = null
    // Only replaced by non-null dates and never cleared, so the last choice persists across month
    // changes.
    private var selectedDate: Date? = null

    // Captured once at construction, so the previous-month limit does not move while the view
    // model lives.
    private val today = Calendar.getInstance()
    private var displayedMonth =  initialMonth(today)
    private var reservableMonth: BmxReservableMonth = BmxReservableMonth()
    private lateinit var amenitySpace: BmxAmenitySpace
    private var days: MutableList<TimeSlot> = mutableListOf()
    private var timeFilter: TimeFilter = TimeFilter()

    // previousEnabled starts true only when initialMonth moved forward, because then
    // displayedMonth is later than today.
    init {
        durationLiveData.value = ReservationDuration.ANY
        dateLabelLiveData.value = CalendarCopier.formatMonth(displayedMonth)
        previousEnabledLiveData.value = today.timeInMillis < displayedMonth.timeInMillis
    }

    // Starts on the following month when fewer than 7 days remain in the current one.
    private fun initialMonth(calendar: Calendar): Calendar {
        val builtMonth = calendar.clone() as Calendar
        // On Jan 25, 31 - 25 = 6 < 7, so February is shown; on Jan 24, 31 - 24 = 7 and January
        // stays.
        val monthLimit = builtMonth.getActualMaximum(Calendar.DAY_OF_MONTH) -
                builtMonth.get(Calendar.DAY_OF_MONTH)
        if (monthLimit < 7) {
            builtMonth.add(Calendar.MONTH, 1)
        }
        return builtMonth
    }

    // Cancels any pending load and runs the action after a 700 ms pause.
    private fun loadDebounced(debounceAction: () -> Unit) {
        // Cancelling restarts the wait, so rapid month taps fetch only the month reached after the
        // last tap.
        debounceJob?.cancel()
        debounceJob = viewModelScope.launch {
            delay(700L)
            debounceAction.invoke()
        }
    }

    private fun updatePreviousEnabled() {
        val previousMonth = displayedMonth.clone() as Calendar
        previousMonth.add(Calendar.MONTH, -1)
        // Runs inside the io fetch, hence postValue. With today Feb 15 and March 15 displayed, the
        // previous month is Feb 15, which is not earlier than today, so the button is enabled.
        previousEnabledLiveData.postValue(today.timeInMillis <= previousMonth.timeInMillis)
    }

    private fun buildDays(reservableMonth: BmxReservableMonth) {
        days = mutableListOf()
        if (reservableMonth.days.isNotEmpty()) {
            // A maxAvailability of 0 means loadForAmenity received no cap, so the repository
            // default is used.
            val maxAvailability = if (timeFilter.maxAvailability == 0L) AmenitiesRepository.maxAvailability()
            else timeFilter.maxAvailability

            assignDays(reservableMonth, maxAvailability)
            filterByDuration(timeFilter.duration, maxAvailability)

        } else {
            // An empty month still yields one slot, dated at the displayed month, so observers get
            // a non-empty list.
            days.add(TimeSlot(date = timeFilter.month))
        }
    }

    private fun assignDays(reservableMonth: BmxReservableMonth, maxAvailability: Long) {
        val orderedReservableDays =
                reservableMonth.days.sortedWith(ReservableDayComparator())

        // First one slot per repository day, in repository order, each created with its day of
        // month and date and a null third argument.
        reservableMonth.days.forEach { reservableDay ->
            days.add(
                    TimeSlot(
                            reservableDay.date[Calendar.DAY_OF_MONTH],
                            reservableDay.date.time, null
                    )
            )
        }
        // Then, in date order, each day updates the first slot with the same day of month; if two
        // days share a day of month, the later one overwrites that slot.
        orderedReservableDays.forEach { reservableDay ->
            val dayToAssign = reservableDay.date
            val dayFilterAssigned = days.firstOrNull {
                it.day == dayToAssign[Calendar.DAY_OF_MONTH]
            }
            if (dayFilterAssigned != null) {
                dayFilterAssigned.date = dayToAssign.time
                if (reservableDay.isReservable) {
                    // Availability is capped: 5 hours available with a 3 hour cap stores 3 hours;
                    // non-reservable days get null.
                    val duration = if (reservableDay.availability > maxAvailability)
                        maxAvailability else reservableDay.availability
                    dayFilterAssigned.availability = duration
                } else {
                    dayFilterAssigned.availability = null
                }
            }
        }
    }

    // Keeps only the days that can hold a reservation of the chosen duration.
    private fun filterByDuration(duration: ReservationDuration, maxAvailability: Long) {
        // ANY keeps every slot, including non-reservable ones with null availability.
        if (duration != ReservationDuration.ANY) {
            val finalDuration = TimeUnit.HOURS.toMillis(duration.duration)
            // For a 2 hour duration (7,200,000 ms), a day with 3 hours availability stays and a
            // day with 1 hour, or null, is dropped.
            days = days.filter {
                it.availability != null &&
                        finalDuration <= (it.availability ?: maxAvailability) && finalDuration <= maxAvailability
            } as MutableList<TimeSlot>
        }
    }

    private fun fetchReservableTimes(detectNextMonth: Boolean) {
        viewModelScope.launch(exceptionHandler + dispatchers.io) {
            timeFilter.month = displayedMonth.time
            val reservableDates = reservationDateRepository.getReservableMonth(displayedMonth, amenitySpace)

            reservableDates.data?.let {
                reservableMonth = it
                timeFilter.selectedDate = selectedDate
                buildDays(it)

                // Only loadForAmenity passes true, and loadNextMonth refetches with false, so at
                // most one empty month is skipped; it switches to main because loadNextMonth sets
                // LiveData values directly.
                if (detectNextMonth && it.days.isEmpty()) {
                    withContext(dispatchers.main) { this@ReservationSelectDateViewModel.loadNextMonth() }
                } else {
                    reservableTimesLiveData.postValue(Pair(days, timeFilter))
                }
                updatePreviousEnabled()
            } ?: run {
                reservableTimesLiveData.postValue(Pair(emptyList(), timeFilter))
                fetchErrorFlag()?.postValue(true)
            }
        }
    }

    // Label and previous button update at once; only the fetch waits for the debounce.
    fun loadNextMonth() {
        displayedMonth.add(Calendar.MONTH, 1)
        timeFilter.month = displayedMonth.time
        previousEnabledLiveData.value = true
        dateLabelLiveData.value = CalendarCopier.formatMonth(displayedMonth)
        loadDebounced { fetchReservableTimes(false) }
    }

    fun loadPreviousMonth() {
        // Going back is refused once displayedMonth is no longer later than today, which also
        // disables the button.
        if (today.timeInMillis < displayedMonth.timeInMillis) {
            displayedMonth.add(Calendar.MONTH, -1)
            timeFilter.month = displayedMonth.time
            dateLabelLiveData.value = CalendarCopier.formatMonth(displayedMonth)
            loadDebounced { fetchReservableTimes(false) }
        } else {
            previousEnabledLiveData.value = false
        }
    }

    fun loadForAmenity(amenitySpace: BmxAmenitySpace, calendarDate: Long, force: Boolean) {
        this.amenitySpace = amenitySpace
        // calendarDate is stored as the availability cap in milliseconds; 0 means no cap.
        timeFilter.maxAvailability = calendarDate
        timeFilter.selectedDate = selectedDate

        // Valid when uncapped or when the cap is at least the two hour duration in milliseconds.
        val isValidDate = calendarDate == 0L ||
                TimeUnit.HOURS.toMillis(ReservationDuration.TWO_HOURS.duration) <= calendarDate
        validDurationLiveData.value = isValidDate

        // Skips fetching when a month is already loaded unless force is set.
        if (reservableMonth.days.isEmpty() || force) {
            loadDebounced {
                fetchReservableTimes(true)
            }
        }
    }

    fun selectDay() {
        val selectedObject = selectedDate?:return
        // selectedDate must equal a loaded day's milliseconds exactly, because first throws when
        // no day matches.
        selectedDayLiveData.value = Event(reservableMonth.days.first { it.date.time == selectedObject })
    }

    fun selectTime() {
        // Wrapped in Event so the current duration is handled once by the observer.
        selectedTimeLiveData.value = Event(timeFilter.duration)
    }

    fun hideFetchError() {
        // Uses setValue, so callers must be on the main thread.
        fetchErrorFlag()?.value = false
    }

    fun setSelectedDate(date: Date?) {
        // A null date is ignored and the previous selection kept.
        date?.let {
            selectedDate = it
        }
    }

    fun selectDuration(duration: ReservationDuration) {
        timeFilter.duration = duration
        durationLiveData.value = duration
        // Refilters the cached month without a network call and publishes synchronously, so it
        // must run on the main thread.
        buildDays(reservableMonth)
        reservableTimesLiveData.value = Pair(days, timeFilter)
    }

}
