/*
 * Wraps the amenities and reservations HTTP APIs in suspend calls that each return a Result. Each
 * method makes one request, turns a successful body into a domain object, and turns a non-success
 * status into a failure carrying the response message. Only IOException is caught, and it is
 * logged and reported before being returned as a failure. The methods share only the two injected
 * APIs, so they can be called in any order.
 */
package com.elnorel.elnorel.data.repository

import analytics.events.ErrorUtils
import analytics.events.digitsOnly
import app.bmx.toBmxReservableTimes
import com.elnorel.elnorel.data.retrofit_api.AmenitiesApi
import com.elnorel.elnorel.data.retrofit_api.ReservationsApi
import com.elnorel.elnorel.model.domain.AmenitySpace
import com.elnorel.elnorel.model.domain.BmxReservableTime
import com.elnorel.elnorel.model.domain.BmxReservation
import com.elnorel.elnorel.model.domain.ReservationMapper
import com.elnorel.elnorel.model.domain.toAmenitySpace
import com.elnorel.elnorel.model.dto.ApiAmenityReservationPeriod
import com.elnorel.elnorel.model.dto.ApiReservationData
import logging3.AppLogger
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.NoSuchElementException

class AmenityDetailsRepository(
    private val amenitiesApi: AmenitiesApi,
    private val reservationApi: ReservationsApi
) {

    suspend fun createReservation(
        unitId: String,
        data: ApiReservationData
    ): Result<BmxReservation> {
        return try {
            val response = reservationApi.createAmenitySpaceReservation(unitId, data)
            if (response.isSuccessful) {
                // A missing body and a null from get() both lead to the empty-response failure
                // below.
                val body = response.body()?.get()
                if (body != null) {
                    Result.success(ReservationMapper.toBmxReservation(body))
                } else {
                    Result.failure(IllegalStateException("Reservation response was empty"))
                }
            } else {
                // A non-success status is not logged or reported here; the caller only sees the
                // response message.
                Result.failure(Exception(response.message()))
            }
        } catch (e: IOException) {
            AppLogger.coreLogger.logErrorMessage("AmenityDetailsRepository createReservation failed: ${e.message}")
            ErrorUtils.reportError(e, "AmenityDetailsRepository")
            Result.failure(e)
        }
    }

    suspend fun fetchAmenitySpace(unitId: String, amenitySpaceId: String): Result<AmenitySpace> {
        return try {
            // The unit's whole space list is fetched and searched on the client, since this call
            // takes no space id.
            val response = amenitiesApi.fetchAmenitySpaceList(unitId)
            if (response.isSuccessful) {
                val space = response.body()
                    ?.firstOrNull { it.id?.digitsOnly() == amenitySpaceId.digitsOnly() }
                if (space != null) {
                    Result.success(space.toAmenitySpace())
                } else {
                    // A null body or an empty list also ends here, because firstOrNull then yields
                    // null.
                    Result.failure(NoSuchElementException("Amenity space $amenitySpaceId not found in unit $unitId"))
                }
            } else {
                Result.failure(Exception(response.message()))
            }
        } catch (e: IOException) {
            AppLogger.coreLogger.logErrorMessage("AmenityDetailsRepository fetchAmenitySpace failed: ${e.message}")
            ErrorUtils.reportError(e, "AmenityDetailsRepository")
            Result.failure(e)
        }
    }

    suspend fun fetchReservableTimes(
        unitId: String,
        amenitySpaceId: String,
        startDate: Date,
        endDate: Date
    ): Result<List<BmxReservableTime>> {
        return try {
            // A new formatter is built on every call because SimpleDateFormat is not thread-safe.
            // Locale.US keeps the output digits ASCII. The formatter uses the device's default
            // time zone, so a Date at 23:30 UTC formats as the next day on a UTC+2 device.
            val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.US)
            val period = ApiAmenityReservationPeriod(
                startDate = dateFormat.format(startDate),
                endDate = dateFormat.format(endDate)
            )
            val response = reservationApi.getReservableTimes(
                unitId = unitId,
                amenitySpaceId = amenitySpaceId.digitsOnly(),
                period = period
            )
            if (response.isSuccessful) {
                // A null body counts as no windows and produces a successful empty list.
                val windows = response.body().orEmpty()
                val mapped = windows.toBmxReservableTimes()
                // Windows the mapper could not parse are left out of the result
                val dropped = windows.size - mapped.size
                if (dropped > 0) {
                    AppLogger.coreLogger.logWarningMessage(
                        "AmenityDetailsRepository fetchReservableTimes dropped $dropped/${windows.size} reservable windows (unparseable starts_at/ends_at)"
                    )
                    ErrorUtils.reportError(
                        IllegalStateException("Dropped $dropped/${windows.size} reservable_times windows"),
                        "AmenityDetailsRepository"
                    )
                }
                // A partly dropped list still counts as success, so callers get only the windows
                // that were parsed.
                Result.success(mapped)
            } else {
                Result.failure(Exception(response.message()))
            }
        } catch (e: IOException) {
            AppLogger.coreLogger.logErrorMessage("AmenityDetailsRepository fetchReservableTimes failed: ${e.message}")
            ErrorUtils.reportError(e, "AmenityDetailsRepository")
            Result.failure(e)
        }
    }

    companion object
}
