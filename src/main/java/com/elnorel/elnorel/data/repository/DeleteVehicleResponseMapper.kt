/*
 * Maps delete-vehicle responses to results, classifying error messages, and wraps a response flow
 * so thrown errors also become failed results.
 */
package com.elnorel.elnorel.data.repository

import com.apollographql.apollo3.api.ApolloResponse
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.map
import logging3.AppLogger

internal fun mapDeleteVehicleResponse(response: ApolloResponse<*>, vehicleId: String): Result<Unit> {
    // Null errors and an empty list both count as success.
    val responseErrors = response.errors?.map { error -> error.message } ?: emptyList()
    if (responseErrors.isEmpty()) {
        return Result.success(Unit)
    }

    AppLogger.logger()
        .warn("VehicleRepository", "Error deleting vehicle with ID: $vehicleId: $responseErrors")
    // A substring match on any message; for example, "Couldn't find object with ID abc" yields
    // VEHICLE_NOT_FOUND.
    val missingVehicle = responseErrors.any { message -> "Couldn't find object with ID" in message }
    return Result.failure(
        VehicleErrorException(
            if (missingVehicle) {
                VehicleError.VEHICLE_NOT_FOUND
            } else {
                VehicleError.UNKNOWN
            },
        ),
    )
}

/**
 * Mapping runs first, so catch also covers exceptions thrown while mapping.
 */
internal fun Flow<ApolloResponse<*>>.toDeleteVehicleResults(vehicleId: String): Flow<Result<Unit>> =
    map { response -> mapDeleteVehicleResponse(response, vehicleId) }
        .catch { throwable -> emitDeleteVehicleError(throwable, vehicleId) }
