/*
 * Key chain and guest calls return raw Retrofit responses, so callers check the HTTP status
 * themselves. Reservation and activity calls return a BmxResult that carries a JsonApiError on
 * failure. Lists come in pages: the first page is requested by id and filters, and each later page
 * by passing a next page URL to the matching next-page call.
 */
package account.terms

import com.elnorel.elnorel.domain.model.ReservationStatus
import com.elnorel.elnorel.model.domain.BmxDoorRelease
import com.elnorel.elnorel.model.domain.BmxReservation
import com.elnorel.elnorel.model.dto.BmxResult
import com.elnorel.elnorel.model.dto.JsonApiError
import com.elnorel.elnorel.model.dto.Key
import com.elnorel.elnorel.model.dto.KeyChain
import com.elnorel.elnorel.model.dto.ResultListWithPagination
import moe.banana.jsonapi2.ObjectDocument
import retrofit2.Response

/**
 * The amenity reservations (implemented by ReservationRepositoryImpl); the members are those that
 * it implements. The lower group gives the same calls under the names that the reservation screens
 * use.
 */
interface ReservationRepository {
    suspend fun getVirtualKeys(reservationId: String): Response<ObjectDocument<KeyChain>>
    /**
     * The answer pairs a Key with the raw response, rather than returning the response alone.
     */
    suspend fun addGuestToReservation(reservationId: String, key: Key): Pair<Key, Response<ObjectDocument<Key>>>
    /**
     * Here the statuses are one String, while the reservation list below takes a List of nullable
     * ReservationStatus values.
     */
    suspend fun getReservationActivity(reservationId: String, statuses: String): BmxResult<ResultListWithPagination<BmxDoorRelease>, JsonApiError>
    suspend fun getNextPageDoorActivity(nextPageUrl: String): BmxResult<ResultListWithPagination<BmxDoorRelease>, JsonApiError>
    suspend fun getSingleReservation(accountId: String, buildingId: String, reservationId: String): BmxResult<BmxReservation, JsonApiError>
    suspend fun getListReservations(accountId: String, status: List<ReservationStatus?>, page: Int, sort: String): BmxResult<ResultListWithPagination<BmxReservation>, JsonApiError>
    suspend fun getNextPageReservations(nextPageUrl: String): BmxResult<ResultListWithPagination<BmxReservation>, JsonApiError>
    suspend fun updateReservationSettings(accountId: String, reservationId: String, reservation: BmxReservation): BmxResult<BmxReservation, JsonApiError>

    /**
     * The aliases keep their targets' argument order and add no behavior of their own.
     */
    suspend fun addKey(reservationId: String, key: Key) = addGuestToReservation(reservationId, key)
    suspend fun updateReservation(accountId: String, reservationId: String, reservation: BmxReservation) =
        updateReservationSettings(accountId, reservationId, reservation)
    /**
     * Only reservation pages go through this alias; further door activity pages use
     * getNextPageDoorActivity.
     */
    suspend fun fetchReservationsPage(nextPageUrl: String) = getNextPageReservations(nextPageUrl)
    suspend fun getKeyChainWithKeys(reservationId: String) = getVirtualKeys(reservationId)
    suspend fun fetchReservations(accountId: String, status: List<ReservationStatus?>, page: Int, sort: String) =
        getListReservations(accountId, status, page, sort)
}
