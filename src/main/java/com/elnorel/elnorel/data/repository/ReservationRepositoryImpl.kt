/*
 * Fetches and updates reservation data, virtual keys and door activity through two Retrofit
 * services: one built from the public Retrofit instance and one from the default instance. Every
 * public method first checks network availability and throws NetworkErrorException before any
 * request is made. Paged methods pass the call and a page builder to handleRetrofitRequest. The
 * builders map the JSON:API array to domain items and parse the document links into pagination;
 * callers then pass a next-page URL back to the matching next-page method. Single-reservation
 * calls map the document's primary resource with ReservationMapper.
 */
package com.elnorel.elnorel.data.repository

import android.accounts.NetworkErrorException
import com.elnorel.elnorel.ElnoRelApplication
import com.elnorel.elnorel.data.retrofit_api.ReservationApi
import com.elnorel.elnorel.data.retrofit_api.ReservationsApi
import com.elnorel.elnorel.model.domain.BmxDoorRelease
import com.elnorel.elnorel.model.domain.BmxReservation
import com.elnorel.elnorel.model.domain.toBmxDoorReleases
import com.elnorel.elnorel.model.domain.ReservationMapper
import com.elnorel.elnorel.domain.model.ReservationStatus
import com.elnorel.elnorel.model.dto.ApiAmenityReservation
import com.elnorel.elnorel.model.dto.BmxResult
import com.elnorel.elnorel.model.dto.Door
import com.elnorel.elnorel.model.dto.JsonApiError
import com.elnorel.elnorel.model.dto.Key
import com.elnorel.elnorel.model.dto.KeyChain
import com.elnorel.elnorel.model.dto.ResultListWithPagination
import com.elnorel.elnorel.network.rest.RetrofitSingleton
import com.elnorel.elnorel.network.rest.handleRetrofitRequest
import app.doors.release.toApiAmenityReservation
import moe.banana.jsonapi2.ArrayDocument
import moe.banana.jsonapi2.ObjectDocument
import account.terms.ReservationRepository
import retrofit2.Response
import app.support.TenantHolder
import com.elnorel.elnorel.utils.NetworkUtils.isNetworkAvailable
import app.support.Response2.parsePagination
import analytics.events.digitsOnly

class ReservationRepositoryImpl : ReservationRepository {

    /**
     * Created on first access and then reused by this instance; unlike reservationsApi it is built
     * from the public Retrofit instance.
     */
    val reservationApi: ReservationApi by lazy { RetrofitSingleton.getRetrofitPublicApi().create(ReservationApi::class.java) }

    val reservationsApi: ReservationsApi by lazy { RetrofitSingleton.getRetrofit().create(ReservationsApi::class.java) }

    override suspend fun getVirtualKeys(reservationId: String): Response<ObjectDocument<KeyChain>> {
        if (!isNetworkAvailable(ElnoRelApplication.getInstance())) {
            throw NetworkErrorException()
        } else {
            return reservationApi.getKeychain(reservationId, "virtual_keys")
        }
    }

    override suspend fun addGuestToReservation(
        reservationId: String,
        key: Key
    ): Pair<Key, Response<ObjectDocument<Key>>> {
        if (!isNetworkAvailable(ElnoRelApplication.getInstance())) {
            throw NetworkErrorException()
        } else {
            val response = reservationApi.createKeyForReservation(reservationId, key)

            // The key as submitted is returned alongside the raw response without inspecting its
            // status, so the caller gets both whatever the server answered.
            return Pair (key, response)
        }
    }


    override suspend fun getReservationActivity(reservationId: String, statuses: String): BmxResult<ResultListWithPagination<BmxDoorRelease>, JsonApiError> {
        if (!isNetworkAvailable(ElnoRelApplication.getInstance())) {
            throw NetworkErrorException()
        } else {
            // With no current tenant or a null id, an empty string is sent as the tenant argument
            // instead of failing here.
            val id = TenantHolder.getCurrentTenant()?.id?.digitsOnly() ?: ""
            return handleRetrofitRequest({ reservationsApi.getReservationActivity(id, reservationId, statuses) }, this::doorPage)
        }
    }

    override suspend fun getNextPageDoorActivity(nextPageUrl: String): BmxResult<ResultListWithPagination<BmxDoorRelease>, JsonApiError> {
        if (!isNetworkAvailable(ElnoRelApplication.getInstance())) {
            throw NetworkErrorException()
        } else {
            // Unlike the first page, which goes through reservationsApi, the next page is
            // requested through reservationApi using the full URL.
            return handleRetrofitRequest({ reservationApi.getNextPageDoorActivity(nextPageUrl) }, this::doorPage)
        }
    }

    private fun doorPage(result: ArrayDocument<Door>): ResultListWithPagination<BmxDoorRelease> {
        val list = result.toBmxDoorReleases()
        // Pagination is null when the document has no links object; otherwise parsePagination
        // reads it.
        return ResultListWithPagination(list, result.links?.let { parsePagination(it) })
    }

    override suspend fun getSingleReservation(accountId: String, buildingId: String, reservationId: String): BmxResult<BmxReservation, JsonApiError> {
        if (!isNetworkAvailable(ElnoRelApplication.getInstance())) {
            throw NetworkErrorException()
        } else {
            return handleRetrofitRequest(
                { reservationsApi.getSingleReservation(accountId, buildingId, reservationId) },
                { ReservationMapper.toBmxReservation(it.get() as ApiAmenityReservation) })
        }
    }

    override suspend fun getListReservations(accountId: String, status: List<ReservationStatus?>, page: Int, sort: String): BmxResult<ResultListWithPagination<BmxReservation>, JsonApiError> {
        if (!isNetworkAvailable(ElnoRelApplication.getInstance())) {
            throw NetworkErrorException()
        } else {
            // Page 0 sends an empty page parameter
            return handleRetrofitRequest({ reservationsApi.getReservationsList(accountId, status.joinToString(","){ it?.queryString ?: "" }, if (page == 0) "" else page.toString(), sort) }, this::reservationPage)
        }
    }

    private fun reservationPage(result: ArrayDocument<ApiAmenityReservation>): ResultListWithPagination<BmxReservation> {
        val resultList = ReservationMapper.toBmxReservations(result)
        // Same shape as doorPage, but ReservationMapper converts the whole document rather than an
        // extension on it.
        return ResultListWithPagination(resultList, result.links?.let { parsePagination(it) })
    }

    override suspend fun getNextPageReservations(nextPageUrl: String): BmxResult<ResultListWithPagination<BmxReservation>, JsonApiError> {
        if (!isNetworkAvailable(ElnoRelApplication.getInstance())) {
            throw NetworkErrorException()
        } else {
            // nextPageUrl is sent as given, so it should come from the pagination built by
            // reservationPage for an earlier page.
            return handleRetrofitRequest({ reservationsApi.getNextPageReservationsList(nextPageUrl) }, this::reservationPage)
        }
    }

    override suspend fun updateReservationSettings(accountId: String, reservationId: String, reservation: BmxReservation): BmxResult<BmxReservation, JsonApiError> {
        if (!isNetworkAvailable(ElnoRelApplication.getInstance())) {
            throw NetworkErrorException()
        } else {
            // The domain reservation is converted back to the API model before sending, and the
            // resource returned by the server, not the input, is mapped into the result.
            return handleRetrofitRequest({ reservationsApi.updateReservationSettings(accountId, reservationId, reservation.toApiAmenityReservation()) }, { ReservationMapper.toBmxReservation(it.get() as ApiAmenityReservation) })
        }
    }
}
