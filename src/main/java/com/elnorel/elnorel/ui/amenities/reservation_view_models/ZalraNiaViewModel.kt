/*
 * Prepares a reservation for one amenity space and sends it to the server. `setSelection` must run
 * first, because it fills the lateinit space and date plus the slots that the later calls read. It
 * also derives the display values for date, time range, duration, rate and price, and publishes
 * them through LiveData. `submitSelectedTime` calls the repository on the IO dispatcher and stores
 * the returned reservation. `publishReservation` later exposes that stored reservation to
 * observers.
 */
package com.elnorel.elnorel.ui.amenities.reservation_view_models

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.elnorel.elnorel.api.Building
import com.elnorel.elnorel.api.User
import com.elnorel.elnorel.data.repositories.amenity_reservations.ReservationDateRepository
import com.elnorel.elnorel.domain.model.BmxAmenitySpace
import com.elnorel.elnorel.domain.model.BmxPolicyPdf
import com.elnorel.elnorel.domain.model.BmxReservation
import com.elnorel.elnorel.domain.model.BmxTimeSlot
import com.elnorel.elnorel.domain.model.ReservationStatus
import com.elnorel.elnorel.utils.AnalyticsTracker2
import logging3.AppLogger
import com.elnorel.elnorel.utils.Event
import dispatchers.CoroutineDispatchers
import dates.DateFormatter
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.launch
import java.util.Date

class ZalraNiaViewModel(
    private val reservationDateRepository: ReservationDateRepository,
    private val dispatchers: CoroutineDispatchers,
) : ViewModel() {

    private lateinit var amenitySpace: BmxAmenitySpace
    private lateinit var date: Date
    private var timeSlots: List<BmxTimeSlot>? = null

    private var reservation: BmxReservation? = null

    /**
     * Holds the summed slot length in seconds, not in hours. It changes only when `setSelection`
     * receives non-null slots.
     */
    private var selectedHours: Float = 0f

    class Factory(
        private val reservationDateRepository: ReservationDateRepository,
        private val dispatchers: CoroutineDispatchers,
    ) : ViewModelProvider.Factory {

        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            // Builds this class whatever `modelClass` asks for, so the unchecked cast holds only
            // when the caller requests `ZalraNiaViewModel`.
            return ZalraNiaViewModel(reservationDateRepository, dispatchers) as T
        }
    }

    private val rateLiveData = MutableLiveData<Pair<Float, BmxAmenitySpace.RateType>>()
    private val durationLiveData = MutableLiveData<Pair<Int, Int>>()
    private val priceLiveData = MutableLiveData<Float>()
    private val dateTextLiveData = MutableLiveData<String>()
    private val timeRangeTextLiveData = MutableLiveData<String>()
    private val policyPdfsLiveData = MutableLiveData<List<BmxPolicyPdf>>()
    private val feeStrategyLiveData =
        MutableLiveData<Building.AmenitySpaceReservationFeeStrategy?>()
    private val statusLiveData = MutableLiveData<Event<ReservationStatus>>()
    private val reservationLiveData = MutableLiveData<BmxReservation?>()
    private val errorLiveData = MutableLiveData<Event<String>>()

    /**
     * Catches failures from `submitSelectedTime`, including `timeSlots` being null or empty. It
     * logs and records them, but posts nothing to `errorLiveData`.
     */
    private val exceptionHandler = CoroutineExceptionHandler { _, throwable ->
        throwable.printStackTrace()
        viewModelScope.launch {
            AppLogger.debug("SubmittedHours/HTTP:", throwable.stackTraceToString())
            AnalyticsTracker2.recordError("SubmittedHours/HTTP:", throwable)
        }
    }

    fun setSelection(
        amenitySpace: BmxAmenitySpace,
        date: Date,
        timeSlots: List<BmxTimeSlot>?
    ) {
        this.amenitySpace = amenitySpace
        this.date = date
        this.timeSlots = timeSlots
        // Comes from the globally selected unit and is null when no unit or building is set.
        feeStrategyLiveData.value = User.selectedUnit?.building?.amenitySpaceReservationFeeStrategy
        dateTextLiveData.value = DateFormatter.formatDate(date)
        // Turns the cents value into whole units, for example 2500 becomes 25.0.
        val rateCents = amenitySpace.rateCents / 100f

        // Stays 0 when `timeSlots` is null, so a per-hour price then comes out as 0.
        var hours = 0f
        timeSlots?.let {
            timeRangeTextLiveData.value = DateFormatter.formatTimeRange(it)
            // Total length of the selected slots, in seconds
            val duration =
                it.sumOf { timeSlot -> timeSlot.endsAt - timeSlot.startsAt }.toFloat() / 1000f
            selectedHours = duration
            hours = duration / 60f / 60f
            val durationHours = hours.toInt()
            // Takes the remainder after whole hours, in minutes. For example, slots totalling
            // 5,400,000 ms give 5400 s, hours 1.5, durationHours 1 and (5400 − 3600) / 60 = 30
            // minutes, which is posted as (1, 30).
            val durationMinutes = ((duration - ((durationHours * 60f) * 60f)) / 60f).toInt()
            durationLiveData.value = Pair(durationHours, durationMinutes)
        }

        rateLiveData.value = Pair(rateCents, amenitySpace.rateType)

        // For per-hour spaces, the 1.5 h example at 25.0 gives 37.5. Per-day spaces charge the
        // flat rate whatever the length.
        priceLiveData.value = when (amenitySpace.rateType) {
            BmxAmenitySpace.RateType.PER_HOUR -> hours * rateCents
            BmxAmenitySpace.RateType.PER_DAY -> rateCents
        }
    }

    fun getDateText(): LiveData<String> = dateTextLiveData

    fun getDuration(): LiveData<Pair<Int, Int>> = durationLiveData

    fun getFeeStrategy(): LiveData<Building.AmenitySpaceReservationFeeStrategy?> = feeStrategyLiveData

    fun getPolicyPdfs(): LiveData<List<BmxPolicyPdf>> = policyPdfsLiveData

    fun getRate(): LiveData<Pair<Float, BmxAmenitySpace.RateType>> = rateLiveData

    fun getReservation(): LiveData<BmxReservation?> = reservationLiveData

    fun getErrorMessage(): LiveData<Event<String>> = errorLiveData

    fun getStatus(): LiveData<Event<ReservationStatus>> = statusLiveData

    fun getTimeRangeText(): LiveData<String> = timeRangeTextLiveData

    fun getPrice(): LiveData<Float> = priceLiveData

    /**
     * Throws if `setSelection` has not run yet, because `amenitySpace` is lateinit.
     */
    fun loadPolicyPdfs() {
        policyPdfsLiveData.value = amenitySpace.policyPdfs
    }

    fun publishReservation() {
        // Does nothing until a successful `submitSelectedTime` has stored a reservation.
        reservation?.let {
            if (it.amenitySpaceName.isNullOrEmpty()) {
                it.amenitySpaceName = amenitySpace.name
            }
            reservationLiveData.value = reservation
        }
    }

    fun submitSelectedTime() {
        // Runs off the main thread, which is why the results below use `postValue` rather than
        // setting `value`.
        viewModelScope.launch(exceptionHandler + dispatchers.io()) {
            // This local string shadows the `date` property for the rest of the block.
            val date = DateFormatter.formatApiDate(date)
            val startTime = DateFormatter.formatTime(Date(timeSlots!!.first().startsAt))
            val result = reservationDateRepository.createReservation(
                amenitySpace,
                date,
                startTime,
                selectedHours.toInt().toString()
            )

            // Success wins. The error is posted only when `data` is null, and when both are null
            // nothing is posted.
            result.data?.let {
                reservation = it
                statusLiveData.postValue(Event(it.reservationStatus))
            } ?: result.error?.let {
                errorLiveData.postValue(Event(it.detail))
            }
        }
    }
}
