/*
 * Sends an UpdateVehicleMutation for one vehicle and turns the reply into a Result. Payload error
 * codes are checked first and mapped through mapVehicleErrors. Top-level GraphQL errors are then
 * logged and classed as not-found or unknown. Any other exception is logged and returned as a
 * failure, while cancellation is rethrown.
 */
package com.elnorel.elnorel.data.repository

import com.apollographql.apollo3.api.Optional
import kotlinx.coroutines.flow.first
import logging3.AppLogger
import app.graphql.operations3.UpdateVehicleMutation
import app.graphql.schema.VehicleInput
import analytics.events.toOptionalString
import java.util.UUID
import java.util.concurrent.CancellationException

/**
 * Update an existing vehicle.
 */
internal suspend fun VehicleRepository.updateVehicleWork(
    vehicleId: String,
    tenantId: String,
    licensePlateNumber: String,
    licensePlateIssuerId: String,
    type: String,
    make: String,
    model: String,
    color: String
): Result<Unit> {
    // A fresh random id on each call, sent as the mutation's clientMutationId.
    val clientMutationId = UUID.randomUUID().toString()
    AppLogger.infoLogger().log("VehicleRepository", "Update vehicle with id: $vehicleId")
    val mutation = UpdateVehicleMutation(
        clientMutationId = Optional.presentIfNotNull(clientMutationId),
        tenantId = tenantId,
        vehicleId = vehicleId,
        vehicleInput = VehicleInput(
            licensePlateNumber = licensePlateNumber,
            licensePlateIssuerId = licensePlateIssuerId,
            type = type.toOptionalString(),
            make = make.toOptionalString(),
            model = model.toOptionalString(),
            color = color.toOptionalString(),
        )
    )
    return try {
        // Only the first response emitted by the mutation flow is awaited.
        val response = apolloClient.mutate(mutation).first()
        // Null codes are dropped; missing data, payload or errors list gives an empty list.
        val errors = response.data?.updateVehicle?.errors?.mapNotNull { it.code } ?: emptyList()
        if (errors.isNotEmpty()) {
            val vehicleError = mapVehicleErrors(errors)
            // Payload codes take precedence: top-level errors in the same response are then
            // neither logged nor inspected.
            return Result.failure(VehicleErrorException(vehicleError))
        }
        val errorMessages = response.errors?.map { it.message } ?: emptyList()
        if (errorMessages.isNotEmpty()) {
            AppLogger.errorLogger()
                .logError("VehicleRepository", "Error updating vehicle with ID: $vehicleId: $errorMessages")
            // Not-found is recognised only by this message text; any other wording becomes
            // UNKNOWN.
            if (errorMessages.any { it.contains("Couldn't find object with ID") }) {
                Result.failure(VehicleErrorException(VehicleError.VEHICLE_NOT_FOUND))
            } else {
                Result.failure(VehicleErrorException(VehicleError.UNKNOWN))
            }
        } else {
            Result.success(Unit)
        }
    } catch (e: CancellationException) {
        // Rethrown so coroutine cancellation propagates instead of becoming a failed Result.
        throw e
    } catch (e: Exception) {
        AppLogger.errorLogger().logError("VehicleRepository", "Error updating vehicle with ID: $vehicleId", e)
        Result.failure(e)
    }
}
