/*
 * Loads a unit's reservations, splits them into upcoming and already-started groups, and publishes
 * the list for the chosen filter through LiveData. fetchReservations loads the first page and
 * hands it to storeReservations, which rebuilds three sorted lists, records the pagination and
 * calls publishReservations. When the selected list is empty and another page exists,
 * publishReservations calls fetchNextPageReservations, which appends that page and goes back
 * through storeReservations. A Mutex keeps the two fetch paths from storing at the same time, and
 * failed or throwing fetches post a single-use string resource to errors.
 */
package com.elnorel.elnorel.feature.amenities.reservation_view_models

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import analytics.events.ErrorUtils
import account.terms.ReservationRepository
import app.logging2.DispatcherProvider
import app.support.SingleUseValue
import com.elnorel.elnorel.R
import com.elnorel.elnorel.feature.amenities.reservation_views.reservation_list.FilterSelection
import com.elnorel.elnorel.feature.amenities.reservation_views.reservation_list.SortOrder
import com.elnorel.elnorel.model.domain.BmxReservation
import com.elnorel.elnorel.network.rest.Pagination
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import logging3.AppLogger
import reservations.ReservationListState

class ReservationListViewModel(private val reservationRepository: ReservationRepository, private val dispatchers: DispatcherProvider) : ViewModel() {
    private val mutableReservations = MutableLiveData<ReservationListState<BmxReservation>>()
    val reservations: LiveData<ReservationListState<BmxReservation>> = mutableReservations
    private val mutableIsLoading = MutableLiveData<Boolean>(false)
    val isLoading: LiveData<Boolean> = mutableIsLoading
    private val mutableErrors = MutableLiveData<SingleUseValue<Int>>()
    val errors: LiveData<SingleUseValue<Int>> = mutableErrors
    /**
     * Holds the pagination of the most recently stored page; while it is null, as before any fetch
     * or after clearReservations, no next page is requested.
     */
    private var lastPagination: Pagination? = null
    private val nextPageMutex = Mutex()
    /**
     * All three lists are rebuilt together in storeReservations, so they always come from the same
     * set of reservations.
     */
    private var allReservations: List<BmxReservation> = emptyList()
    private var activeReservations: List<BmxReservation> = emptyList()
    private var expiredReservations: List<BmxReservation> = emptyList()
    fun clearReservations() {
        allReservations = emptyList()
        activeReservations = emptyList()
        expiredReservations = emptyList()
        lastPagination = null
        // Uses setValue rather than postValue, so this must be called on the main thread.
        mutableReservations.value = ReservationListState()
    }

    fun fetchNextPageReservations(filter: FilterSelection) {
        viewModelScope.launch(dispatchers.io + createErrorHandler("reservation_fetch_next_page")) {
            nextPageMutex.withLock {
                val pagination = lastPagination
                val nextPageUrl = pagination?.let { it.next }
                // Without a next-page URL the coroutine ends silently, posting neither data nor an
                // error.
                nextPageUrl?.let {
                    val result = reservationRepository.fetchReservationsPage(it)
                    if (result.data != null) {
                        // Appends the new page to every loaded reservation; storeReservations
                        // re-partitions and re-sorts the whole list, so the concatenation order
                        // does not matter. If publishing then needs yet another page, the
                        // coroutine launched for it waits on this lock until the current one
                        // finishes.
                        storeReservations(allReservations + result.data.results, result.data.pagination, filter, false)
                    } else if (result.error != null) {
                        mutableErrors.postValue(SingleUseValue(R.string.something_went_wrong))
                    } else {
                        mutableErrors.postValue(SingleUseValue(R.string.something_went_wrong))
                    }
                }
            }
        }
    }

    fun fetchReservations(unitId: String, filter: FilterSelection, listChanged: Boolean = false) {
        AppLogger.coreLogger.logInfo("ReservationListViewModel", "fetchReservations unitId: $unitId")
        viewModelScope.launch(dispatchers.io + createErrorHandler("reservation_fetch_first_page")) {
            // Always asks for every status, whatever the filter, so switching filters later only
            // calls publishReservations and needs no refetch.
            val result = reservationRepository.fetchReservations(unitId, FilterSelection.ALL.asReservationStatuses(), 1_000, "amenity_space,payments")
            if (result.data != null) {
                // Under the same lock as a next page, so a refresh and a page never store at once.
                nextPageMutex.withLock {
                    storeReservations(result.data.results, result.data.pagination, filter, listChanged)
                }
            } else if (result.error != null) {
                mutableErrors.postValue(SingleUseValue(R.string.something_went_wrong))
            } else {
                mutableErrors.postValue(SingleUseValue(R.string.something_went_wrong))
            }
        }
    }

    /**
     * Posts with postValue, so it works from the IO coroutines as well as from the main thread.
     */
    fun publishReservations(filter: FilterSelection, listChanged: Boolean) {
        if (shouldFetchNextPage(filter)) {
            fetchNextPageReservations(filter)
        } else {
            mutableReservations.postValue(ReservationListState(getReservationsFor(filter), listChanged))
        }
    }

    // The full list shows upcoming reservations first, followed by the expired ones
    private fun storeReservations(reservations: List<BmxReservation>, pagination: Pagination?, selection: FilterSelection, listChanged: Boolean) {
        // Reservations that have started count as expired. For example, start times 9 and 10
        // (started) and 14 and 16 give expired [10, 9], all [16, 14, 10, 9] and active [14, 16].
        val (expired, nonexpired) = reservations.partition { it.getHasStarted() }
        expiredReservations = sortReservations(expired, SortOrder.DESC)
        allReservations = sortReservations(nonexpired, SortOrder.DESC) + expiredReservations
        activeReservations = sortReservations(nonexpired, SortOrder.ASC)
        lastPagination = pagination
        publishReservations(selection, listChanged)
    }

    private fun getReservationsFor(selection: FilterSelection) = when (selection) {
        FilterSelection.ACTIVE -> activeReservations
        FilterSelection.EXPIRED -> expiredReservations
        FilterSelection.ALL -> allReservations
    }

    // An empty selection with more pages available triggers loading the next page
    private fun shouldFetchNextPage(selection: FilterSelection) = getReservationsFor(selection).isEmpty() && lastPagination?.next != null

    /**
     * Each launch gets its own handler, so the source tag reported with an exception names the
     * fetch that failed.
     */
    private fun createErrorHandler(source: String) = ExceptionHandler(source, this)

    private fun sortReservations(reservations: List<BmxReservation>, sortOrder: SortOrder): List<BmxReservation> {
        val comparator = when (sortOrder) {
            SortOrder.ASC -> AscendingComparator()
            SortOrder.DESC -> DescendingComparator()
        }
        // In either order, reservations with equal start times are ordered by name ascending,
        // which keeps the order stable across refetches.
        return reservations.sortedWith(TieBreakingComparator(comparator))
    }

    private class AscendingComparator : Comparator<BmxReservation> {
        override fun compare(o1: BmxReservation, o2: BmxReservation): Int = compareValues(o1.startTime, o2.startTime)
    }

    private class DescendingComparator : Comparator<BmxReservation> {
        /**
         * Swaps the arguments to reverse the order instead of negating the result.
         */
        override fun compare(o1: BmxReservation, o2: BmxReservation): Int = compareValues(o2.startTime, o1.startTime)
    }

    private class TieBreakingComparator(private val comparator: Comparator<BmxReservation>) : Comparator<BmxReservation> {
        override fun compare(o1: BmxReservation, o2: BmxReservation): Int = comparator.compare(o1, o2)
            .takeIf { it != 0 }
            ?: compareValues(o1.name, o2.name)
    }

    /**
     * Runs for exceptions thrown inside the fetch coroutines. It logs the stack trace, reports it
     * under the source tag and posts the same generic error that returned errors produce, so the
     * UI handles both cases alike.
     */
    private class ExceptionHandler(private val source: String, private val model: ReservationListViewModel) : AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {
        override fun handleException(context: CoroutineContext, t: Throwable) {
            AppLogger.coreLogger.logErrorMessage("ReservationList/HTTP:", t.stackTraceToString())
            ErrorUtils.reportError(t, source)
            model.mutableErrors.postValue(SingleUseValue(R.string.something_went_wrong))
        }
    }
}
