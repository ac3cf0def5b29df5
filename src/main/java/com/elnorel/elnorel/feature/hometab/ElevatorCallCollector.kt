/*
 * Maps the result of one elevator call onto the access state of the UI element that started it:
 * success posts Unlocked and logs the call, failure sets an error state.
 */
package com.elnorel.elnorel.feature.hometab

import com.elnorel.elnorel.model.domain.BmxElevator
import kotlinx.coroutines.flow.FlowCollector
import logging3.AppLogger

class ElevatorCallCollector(
    private val model: HomeTabViewModel,
    private val elementId: Int,
    private val tenantId: String,
    private val elevator: BmxElevator,
    private val accessPointId: String
) : FlowCollector<Result<Boolean>> {
    
    override suspend fun emit(result: Result<Boolean>) {
        result.fold(
            onSuccess = { 
                model.getAccessStateLiveDataFor().postValue(
                    AccessState.Unlocked(elementId)
                )
                AppLogger.coreLogger.logInfo(model.tag, "Successfully called elevator for tenantId: $tenantId, device: ${elevator.id}, accessPointId: $accessPointId")
            },
            onFailure = { error ->
                model.getAccessStateLiveDataFor().value = 
                    model.buildErrorStateFor(elementId, error)
                throw error
            }
        )
    }
}
