/*
 * Logs a failure thrown while creating a vehicle and emits it as a failed result, so collectors
 * get a value and no exception.
 */
package com.elnorel.elnorel.data.repository

import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.FlowCollector
import logging3.AppLogger

internal suspend fun FlowCollector<Result<Unit>>.emitCreateVehicleError(throwable: Throwable) {
    // Cancellation is rethrown so that stopping the coroutine is not reported as a failed create.
    if (throwable is CancellationException) {
        throw throwable
    }
    AppLogger.logger()
        .error("VehicleRepository", "Error creating vehicle", throwable)
    emit(Result.failure(throwable))
}
