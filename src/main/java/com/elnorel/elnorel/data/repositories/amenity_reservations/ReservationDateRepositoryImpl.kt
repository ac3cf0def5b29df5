/*
 * Fetches the reservable times of an amenity space for a whole month and creates space
 * reservations through the reservation API. Both methods check connectivity before any request and
 * throw NetworkErrorException when offline, then run the call through handleRetrofitRequest with a
 * mapper for the successful body. Each request uses the id of the user's currently selected unit,
 * so a unit must be selected first. Moshi is used only to read the error body of a failed
 * reservation creation.
 */
package com.elnorel.elnorel.data.repositories.amenity_reservations

import android.accounts.NetworkErrorException
import com.elnorel.elnorel.api.User
import com.elnorel.elnorel.api.model.ApiAmenityReservation
import com.elnorel.elnorel.api.model.ApiAmenityReservationPeriod
import com.elnorel.elnorel.api.model.ApiAmenitySpace
import com.elnorel.elnorel.api.model.ApiReservationData
import com.elnorel.elnorel.api.services.IReservationInternalApi
import com.elnorel.elnorel.api.util.handleRetrofitRequest
import com.elnorel.elnorel.ElnoRelApplication
import com.elnorel.elnorel.domain.model.AmenityReservationMapper
import com.elnorel.elnorel.domain.model.BmxAmenitySpace
import com.elnorel.elnorel.domain.model.BmxReservation
import com.elnorel.elnorel.domain.model.JsonApiError
import com.elnorel.elnorel.domain.model.JsonReservationApiError
import com.elnorel.elnorel.model.domain.reservabletimes.BmxReservableMonth
import com.elnorel.elnorel.utils.DateFormatter
import com.elnorel.elnorel.utils.NetworkUtils
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import apiresult.ApiResult
import analytics.events.clearTime
import java.util.Calendar
import moe.banana.jsonapi2.HasOne

/**
 * Reservation dates repository implementation.
 */
class ReservationDateRepositoryImpl(
    private val reservationInternalApi: IReservationInternalApi,
    private val moshi: Moshi,
    private val reservableTimesMapper: ReservableTimesMapper
) : ReservationDateRepository {

    /**
     * Get the reservable times of [space] for the month of the given [date] from server.
     *
     * @return [ApiResult] with [BmxReservableMonth] containing requested data if successful, else [JsonApiError].
     * @throws NetworkErrorException when there is no network connection.
     */
    override suspend fun getReservableTimes(date: Calendar, space: BmxAmenitySpace): ApiResult<BmxReservableMonth, JsonApiError> {
        // Works on a copy so the caller's date is left unchanged; the range spans the first to the
        // last day of that month, so a 30-day month gives day 1 to day 30.
        val fromDate: Calendar = date.clone() as Calendar
        fromDate.clearTime()
        fromDate.set(Calendar.DAY_OF_MONTH, date.getActualMinimum(Calendar.DAY_OF_MONTH))
        val startDate:String = DateFormatter.format(fromDate)

        // The end is cloned from the already adjusted start, so only the day of month differs; its
        // maximum is read from date, which is in the same month.
        val toDate:Calendar = fromDate.clone() as Calendar
        toDate.clearTime()
        toDate.set(Calendar.DAY_OF_MONTH, date.getActualMaximum(Calendar.DAY_OF_MONTH))
        val endDate:String = DateFormatter.format(toDate)

        val period = ApiAmenityReservationPeriod(startDate, endDate)
        // Throws instead of returning an ApiResult, so callers must catch NetworkErrorException
        // apart from API errors.
        if (!NetworkUtils.isConnected(ElnoRelApplication.getInstance())) {
            throw NetworkErrorException()
        }

        // The selected unit and the space ids are forced non-null inside the call lambda, so a
        // missing unit or space id throws NullPointerException there.
        return handleRetrofitRequest({
            val space1 = User.selectedUnit
            reservationInternalApi.getReservableTimes(
                unitId = space1?.id!!,
                spaceId = space.id!!,
                period = period
            )
        },
            responseMap = { apiReservableMonth ->
                reservableTimesMapper.map(
                    apiReservableMonth,
                    space.name,
                    space.timeZone,
                )
            }
        )
    }

    /**
     * Builds a reservation body that links the space by id alone through a HasOne relationship,
     * then posts it for the selected unit.
     */
    override suspend fun createAmenitySpaceReservation(space: BmxAmenitySpace
                                                       , startTime: String
                                                       , endTime: String
                                                       , note: String
    ): ApiResult<BmxReservation, JsonApiError> {
        val reservationData = ApiReservationData(startTime, endTime, note)
        val amenitySpace = ApiAmenitySpace()
        amenitySpace.id = space.id
        reservationData.amenitySpace = HasOne(amenitySpace)
        if (!NetworkUtils.isConnected(ElnoRelApplication.getInstance())) {
            throw NetworkErrorException()
        }

        return handleRetrofitRequest(
            call = {
                val space = User.selectedUnit
                reservationInternalApi.createAmenitySpaceReservation(
                    unitId = space?.id!!,
                    reservationData = reservationData
                )
            },
            responseMap = { apiReservation -> AmenityReservationMapper.map(apiReservation.get() as ApiAmenityReservation) },
            errorMap = {
                val response = it.string()
                var errorTitle: String? = null
                var errorDescription: String? = null
                if (response.isNotEmpty()) {
                    // A non-empty body is parsed as a reservation error to take its title and
                    // detail.
                    val jsonApiErrorAdapter: JsonAdapter<JsonReservationApiError> =
                        moshi.adapter(JsonReservationApiError::class.java)
                    errorTitle = jsonApiErrorAdapter.fromJson(response).title
                    errorDescription = jsonApiErrorAdapter.fromJson(response).detail
                }
                JsonApiError(null, null, errorTitle, errorDescription)
            }
        )
    }
}
