/*
 * Loads the current unit's amenity reservations in pages and publishes the list that matches the
 * selected filter as LiveData for the reservation list screen. Each fetch splits the accumulated
 * reservations into active and past entries, sorts them and keeps three cached lists, so switching
 * filters needs no new request. While the selected filter's list is still empty and the server
 * reports another page, the model keeps loading pages. Failures, both returned and thrown, post a
 * one-shot error message whose payload is a string resource id.
 */
package com.elnorel.elnorel.ui.amenities.reservation_view_models

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope

import com.elnorel.elnorel.R
import com.elnorel.elnorel.network.rest.Pagination
import com.elnorel.elnorel.api.User
import com.elnorel.elnorel.data.repositories.amenity_reservations.ReservationRepository
import com.elnorel.elnorel.data.repositories.amenity_reservations.ReservationRepositoryImpl
import com.elnorel.elnorel.domain.model.BmxReservation
import com.elnorel.elnorel.ui.amenities.reservation_views.reservation_list.FilterSelection
import logging3.AppLogger
import com.elnorel.elnorel.utils.Event

import dispatching.CoroutineDispatchers

import com.google.firebase.crashlytics.FirebaseCrashlytics

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class ReservationListViewModel(
    private val reservationRepository: ReservationRepository,
    private val dispatchers: CoroutineDispatchers,
) : ViewModel() {

    /**
     * Backing store for the published screen state; background coroutines write it with postValue.
     */
    private val mutableState: MutableLiveData<ReservationViewState> = MutableLiveData()
    val state: LiveData<ReservationViewState> = mutableState

    private val isLoading: MutableLiveData<Boolean> = MutableLiveData(false)

    private val mutableErrorMessages: MutableLiveData<Event<Int>> = MutableLiveData()
    val errorMessages: LiveData<Event<Int>> = mutableErrorMessages

    /**
     * Cursor from the most recently applied response; a null next link means no further page will
     * be requested.
     */
    private var pagination: Pagination? = null

    /**
     * Active entries (newest first) followed by past entries (newest first), rebuilt on every
     * applied page.
     */
    private var allReservations: List<BmxReservation> = emptyList()

    private var activeReservations: List<BmxReservation> = emptyList()

    private var expiredReservations: List<BmxReservation> = emptyList()

    /**
     * Serialises writes to the cached lists and pagination, so a first-page refresh and a
     * next-page load cannot interleave.
     */
    private val fetchMutex = Mutex()

    fun fetchReservations(filter: FilterSelection, pushToRefreshState: Boolean = false) {
        val exceptionHandler = createExceptionHandler("reservation_fetch_first_page")

        viewModelScope.launch(dispatchers.io + exceptionHandler) {
            val unitId = User.getSelectedUnit()?.id ?: ""

            // All statuses are requested whatever the filter, because the active, past and
            // combined lists are all derived locally from this one response.
            val apiResult = reservationRepository
                .getListReservations(
                    unitId = unitId,
                    statuses = FilterSelection.ALL.asReservationStatuses(),
                    perPage = 1000,
                    includes = "amenity_space,payments"
                )

            val reservations = apiResult.data

            if (reservations != null) {
                // Applying a first page replaces the cached lists, so any accumulated later pages
                // are dropped.
                fetchMutex.withLock {
                    applyReservations(
                        reservations = reservations.items,
                        pagination = reservations.pagination,
                        selectedFilter = filter,
                        pushToRefreshState = pushToRefreshState
                    )
                }
            } else if (apiResult.error != null) {
                // Both failure branches post the same generic message, and nothing is cached.
                mutableErrorMessages.postValue(Event(R.string.common_something_wrong))
            } else {
                mutableErrorMessages.postValue(Event(R.string.common_something_wrong))
            }
        }
    }

    fun fetchNextPageReservations(filter: FilterSelection) {
        val exceptionHandler = createExceptionHandler("reservation_fetch_next_page")

        viewModelScope.launch(dispatchers.io + exceptionHandler) {
            fetchMutex.withLock {
                // Because withLock is inline, returning here still releases the lock before the
                // coroutine ends.
                val nextUrl = pagination?.next ?: return@launch
                val apiResult = reservationRepository.getNextPageReservations(nextUrl)

                val reservations = apiResult.data

                if (reservations != null) {

                    // The new page is appended to the combined list, and the whole set is split
                    // and sorted again.
                    applyReservations(
                        reservations = allReservations + reservations.items,
                        pagination = reservations.pagination,
                        selectedFilter = filter,
                        pushToRefreshState = false
                    )
                } else if (apiResult.error != null) {
                    mutableErrorMessages.postValue(Event(R.string.common_something_wrong))
                } else {
                    mutableErrorMessages.postValue(Event(R.string.common_something_wrong))
                }
            }
        }
    }

    /**
     * Uses setValue, so it must be called on the main thread; pagination is not reset here.
     */
    fun clearReservations() {
        allReservations = emptyList()
        activeReservations = emptyList()
        expiredReservations = emptyList()
        mutableState.value = ReservationViewState()
    }

    private fun createExceptionHandler(tag: String): ExceptionHandler {
        return ExceptionHandler(tag, this)
    }

    /**
     * Maps the filter to its cached list; the when covers every FilterSelection value without an
     * else branch.
     */
    private fun getReservationsByFilter(filter: FilterSelection): List<BmxReservation> {
        return when (filter) {
            FilterSelection.ACTIVE -> activeReservations
            FilterSelection.EXPIRED -> expiredReservations
            FilterSelection.ALL -> allReservations
        }
    }

    /**
     * True only when the chosen filter has no entries yet and a next page exists, for example an
     * "active" filter where the first page holds only past reservations.
     */
    private fun hasMorePages(filter: FilterSelection): Boolean {
        return getReservationsByFilter(filter).isEmpty() && pagination?.next != null
    }

    private fun applyReservations(
        reservations: List<BmxReservation>,
        pagination: Pagination?,
        selectedFilter: FilterSelection,
        pushToRefreshState: Boolean
    ) {
        // Example: starts 10 and 12 not past, 5 and 8 past, give all = 12, 10, 8, 5; active = 10,
        // 12; expired = 8, 5.
        val activeReservations = reservations.filter { !it.isPast() }
        val expiredReservations = reservations.filter { it.isPast() }

        this.expiredReservations = expiredReservations.sortedWith(ReservationDateDescComparator())

        this.allReservations = (activeReservations.sortedWith(ReservationDateDescComparator()) + this.expiredReservations)
        this.activeReservations = activeReservations.sortedWith(ReservationDateAscComparator())
        this.pagination = pagination

        publishReservations(
            selectedFilter = selectedFilter,
            pushToRefreshState = pushToRefreshState
        )

    }

    /**
     * Either requests another page or posts the filtered list, never both.
     */
    fun publishReservations(selectedFilter: FilterSelection, pushToRefreshState: Boolean) {
        if (hasMorePages(selectedFilter)) {
            // This is called while fetchMutex is held; launch returns at once, and the new
            // coroutine waits for the lock, so the non-reentrant mutex does not deadlock.
            fetchNextPageReservations(selectedFilter)
        } else {
            mutableState.postValue(
                ReservationViewState(
                    reservations = getReservationsByFilter(selectedFilter),
                    pushToRefreshData = pushToRefreshState
                )
            )
        }
    }

    /**
     * Catches exceptions thrown inside the launched fetch coroutines, writes the stack trace to
     * the debug log, sends the tagged message and the exception to Crashlytics, and shows the
     * generic error.
     */
    class ExceptionHandler(
        private val tag: String,
        private val model: ReservationListViewModel,
    ) : AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {

        override fun handleException(context: CoroutineContext, exception: Throwable) {
            AppLogger.d("ReservationList/HTTP:", exception.stackTraceToString())
            FirebaseCrashlytics.getInstance().log("$tag ${exception.message}")
            FirebaseCrashlytics.getInstance().recordException(exception)
            model.mutableErrorMessages.postValue(Event(R.string.common_something_wrong))
        }
    }

    /**
     * Orders by start time from latest to earliest, because the arguments are compared in swapped
     * order.
     */
    class ReservationDateDescComparator : Comparator<BmxReservation> {
        override fun compare(o1: BmxReservation, o2: BmxReservation): Int {
            return compareValues(o2.startTime, o1.startTime)
        }
    }

    /**
     * Orders by start time from earliest to latest, so the soonest upcoming reservation comes
     * first.
     */
    class ReservationDateAscComparator : Comparator<BmxReservation> {
        override fun compare(o1: BmxReservation, o2: BmxReservation): Int {
            return compareValues(o1.startTime, o2.startTime)
        }
    }

    /**
     * Ignores modelClass and always builds this view model, so it should only be used to request
     * ReservationListViewModel.
     */
    class ReservationListViewModelFactory(
        private val reservationsRepository: ReservationRepositoryImpl,
        private val dispatchers: CoroutineDispatchers,
    ) : ViewModelProvider.Factory {
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            @Suppress("UNCHECKED_CAST")
            return ReservationListViewModel(reservationsRepository, dispatchers) as T
        }
    }
}
