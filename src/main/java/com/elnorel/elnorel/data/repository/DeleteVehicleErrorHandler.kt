/*
 * Logs a failure thrown while deleting a vehicle, with its ID, and emits it as a failed result.
 */
package com.elnorel.elnorel.data.repository

import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.FlowCollector
import logging3.AppLogger

internal suspend fun FlowCollector<Result<Unit>>.emitDeleteVehicleError(throwable: Throwable, vehicleId: String) {
    // Cancellation passes through unchanged instead of becoming a failure value.
    if (throwable is CancellationException) {
        throw throwable
    }
    AppLogger.logger()
        .error("VehicleRepository", "Error deleting vehicle with ID: $vehicleId", throwable)
    emit(Result.failure(throwable))
}
