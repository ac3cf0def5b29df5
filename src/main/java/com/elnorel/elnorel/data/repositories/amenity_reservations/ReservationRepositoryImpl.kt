/*
 * Reservation data access runs here: each method first checks that the network is available and
 * throws NetworkErrorException if not, then calls one of two lazily built Retrofit services, one
 * built from the public Retrofit instance and one from the other instance. Most methods pass the
 * call to handleRetrofitRequest with a second lambda that maps the response document into
 * BmxReservation or DoorActivity objects, and list calls wrap them in a Page with parsed links.
 * Paging works in two steps: a first call returns a Page, and a separate method fetches a
 * following page by URL. getKeychain and addGuestToReservation skip handleRetrofitRequest and
 * return the raw Retrofit Response.
 */
package com.elnorel.elnorel.data.repositories.amenity_reservations

import android.accounts.NetworkErrorException
import com.elnorel.elnorel.model.dto.Key
import com.elnorel.elnorel.api.KeyChain
import com.elnorel.elnorel.api.RetrofitSingleton
import com.elnorel.elnorel.api.User
import com.elnorel.elnorel.api.Utils
import com.elnorel.elnorel.api.model.toApiAmenityReservation
import com.elnorel.elnorel.api.services.IReservationApi
import com.elnorel.elnorel.api.services.IReservationInternalApi
import com.elnorel.elnorel.api.util.handleRetrofitRequest
import com.elnorel.elnorel.ElnoRelApplication
import com.elnorel.elnorel.domain.model.AmenityReservationMapper
import com.elnorel.elnorel.domain.model.BmxReservation
import com.elnorel.elnorel.domain.model.DoorActivity
import com.elnorel.elnorel.domain.model.DoorActivityMapper
import com.elnorel.elnorel.domain.model.JsonApiError
import com.elnorel.elnorel.domain.model.ReservationStatus
import com.elnorel.elnorel.utils.NetworkUtils
import result.ApiResult
import result.Page
import moe.banana.jsonapi2.ObjectDocument
import retrofit2.Response

class ReservationRepositoryImpl : ReservationRepository {

    /**
     * Built from the public Retrofit instance on first access and then reused by this repository
     * object.
     */
    val reservationApi: IReservationApi by lazy {
        RetrofitSingleton.getRetrofitPublicApi().create(IReservationApi::class.java)
    }

    /**
     * Built on first access from the Retrofit instance that getRetrofit returns, not the public
     * one.
     */
    val reservationInternalApi: IReservationInternalApi by lazy {
        RetrofitSingleton.getRetrofit().create(IReservationInternalApi::class.java)
    }

    /**
     * Returns the raw Response, so the caller must check success and read the body itself. The
     * fixed "virtual_keys" string is always sent as the second argument.
     */
    override suspend fun getKeychain(accessToken: String): Response<ObjectDocument<KeyChain>> {
        // The missing-network case is thrown here rather than returned as an ApiResult error, so
        // callers must catch it as well as handle the result.
        if (!NetworkUtils.isNetworkAvailable(ElnoRelApplication.getInstance())) {
            throw NetworkErrorException()
        }

        return reservationApi.getKeychain(accessToken, "virtual_keys")
    }

    override suspend fun updateReservationSettings(
        accessToken: String,
        unitId: String,
        reservation: BmxReservation
    ): ApiResult<BmxReservation, JsonApiError> {
        if (!NetworkUtils.isNetworkAvailable(ElnoRelApplication.getInstance())) {
            throw NetworkErrorException()
        }
        // The first lambda makes the request, and the second maps the returned document. In that
        // second lambda, get() reads the document's single resource.
        return handleRetrofitRequest({
            reservationInternalApi.updateReservationSettings(
                accessToken,
                unitId,
                reservation.toApiAmenityReservation()
            )
        }, {
            AmenityReservationMapper.toBmxReservation(get())
        })
    }

    override suspend fun getListReservations(
        amenityId: String,
        statuses: List<ReservationStatus>,
        since: Int,
        sortBy: String
    ): ApiResult<Page<BmxReservation>, JsonApiError> {
        if (!NetworkUtils.isNetworkAvailable(ElnoRelApplication.getInstance())) {
            throw NetworkErrorException()
        }
        // The statuses are joined by buildStatusQuery, and since is sent as text, so since = 42
        // goes out as "42".
        return handleRetrofitRequest({
            reservationInternalApi.getReservationsList(
                amenityId,
                buildStatusQuery(statuses),
                // 0 means no "since" filter
                if (since == 0) "" else since.toString(),
                sortBy
            )
        }, {
            // When the response has no links, the Page gets null for them. Otherwise
            // Utils.getLinks turns them into the page's links.
            Page(
                data = AmenityReservationMapper.toBmxReservations(this),
                links?.let { links -> Utils.getLinks(links) }
            )
        })
    }

    override suspend fun getReservationActivity(
        reservationId: String,
        accessTokenId: String
    ): ApiResult<Page<DoorActivity>, JsonApiError> {
        if (!NetworkUtils.isNetworkAvailable(ElnoRelApplication.getInstance())) {
            throw NetworkErrorException()
        }

        // With no selected unit, an empty unit id is still sent and the request is made.
        val unitId = User.selectedUnit?.id ?: ""

        return handleRetrofitRequest({
            reservationInternalApi.getReservationActivity(unitId, reservationId, accessTokenId)
        }, {
            Page(
                data = DoorActivityMapper.toDoorActivities(this),
                links?.let { links -> Utils.getLinks(links) }
            )
        })
    }

    /**
     * The URL is passed to the service as given, with no query built here.
     */
    override suspend fun getNextPageReservations(
        nextUrl: String
    ): ApiResult<Page<BmxReservation>, JsonApiError> {
        if (!NetworkUtils.isNetworkAvailable(ElnoRelApplication.getInstance())) {
            throw NetworkErrorException()
        }
        return handleRetrofitRequest({
            reservationInternalApi.getNextPageReservationsList(
                nextUrl
            )
        }, {
            Page(
                data = AmenityReservationMapper.toBmxReservations(this),
                links?.let { links -> Utils.getLinks(links) }
            )
        })
    }

    /**
     * Pairs the key passed in with the raw response, so the caller keeps the key it submitted
     * whatever the response holds.
     */
    override suspend fun addGuestToReservation(keyId: String, key: Key): Pair<Key, Response<ObjectDocument<Key>>> {
        if (!NetworkUtils.isNetworkAvailable(ElnoRelApplication.getInstance())) {
            throw NetworkErrorException()
        }

        return key to reservationApi.createKeyForReservation(keyId, key)
    }

    /**
     * Uses the public service, while getReservationActivity uses the internal one, although both
     * map to DoorActivity pages.
     */
    override suspend fun getNextPageDoorActivity(nextPageUrl: String): ApiResult<Page<DoorActivity>, JsonApiError> {
        if (!NetworkUtils.isNetworkAvailable(ElnoRelApplication.getInstance())) {
            throw NetworkErrorException()
        }

        return handleRetrofitRequest({
            reservationApi.getNextPageDoorActivity(nextPageUrl)
        }, {
            Page(
                data = DoorActivityMapper.toDoorActivities(this),
                links?.let { links -> Utils.getLinks(links) }
            )
        })
    }

    /**
     * Maps the result the same way as updateReservationSettings, reading the document's single
     * reservation.
     */
    override suspend fun getSingleReservation(
        accessToken: String,
        resourceUrl: String,
        unitId: String
    ): ApiResult<BmxReservation, JsonApiError> {
        if (!NetworkUtils.isNetworkAvailable(ElnoRelApplication.getInstance())) {
            throw NetworkErrorException()
        }
        return handleRetrofitRequest({
            reservationInternalApi.getSingleReservation(accessToken, resourceUrl, unitId)
        }, {
            AmenityReservationMapper.toBmxReservation(get())
        })
    }

    // Comma-separated query strings; null entries become empty strings
    private fun buildStatusQuery(statuses: List<ReservationStatus?>): String {
        // For two statuses whose queryString values are "a" and "b", the result is "a,b". An empty
        // list gives an empty string.
        return statuses.map { it?.queryString ?: "" }.joinToString(",")
    }
}
