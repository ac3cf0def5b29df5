/*
 * Exposes amenities for the given tenants as a flow of Result values, read from the data source
 * with a cache-and-network policy. Each emitted list is wrapped as a success, while an upstream
 * error is logged, reported and emitted as one final failure before the flow completes. Upstream
 * work runs on the IO dispatcher through flowOn.
 */
package com.elnorel.elnorel.data.repository

import amenities.Amenity
import account.terms.AmenityService
import app.lorneno.data.AmenitiesDataSource
import app.logging2.DispatcherProvider
import com.apollographql.apollo3.cache.normalized.FetchPolicy
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import logging3.AppLogger
import analytics.events.ErrorUtils

class AmenitiesRepositoryImpl(
    private val amenitiesDataSource: AmenitiesDataSource,
    private val dispatchers: DispatcherProvider
) : AmenityService {

    override suspend fun fetchAmenitiesList(tenantIds: List<String>): Flow<Result<List<Amenity>>> {
        return amenitiesDataSource.fetchAllAmenities(tenantIds, FetchPolicy.CacheAndNetwork)
            .map { amenities ->
                Result.success(amenities)
            }
            .catch { error ->
                AppLogger.coreLogger.logErrorMessage(
                    ERROR_KEY,
                    "Error fetching amenities for tenant IDs: $tenantIds",
                    error
                )
                ErrorUtils.reportError(error, ERROR_KEY)
                // Emitting instead of rethrowing means collectors get a failure value rather than
                // an exception, though catch only covers errors raised upstream of it.
                emit(Result.failure(error))
            }
            .flowOn(dispatchers.io())
    }

    companion object {
        private const val ERROR_KEY = "AmenitiesRepositoryImpl"
    }
}
