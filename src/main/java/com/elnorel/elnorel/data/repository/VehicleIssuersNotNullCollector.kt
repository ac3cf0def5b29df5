/*
 * Flow wrapper: collecting it feeds each wrapped value to a VehicleIssuersNotNullEmitter, which
 * converts issuers with the repository.
 */
package com.elnorel.elnorel.data.repository

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class VehicleIssuersNotNullCollector(
    private val downstream: Flow<Any?>,
    private val repository: VehicleRepository
) : Flow<Any?> {

    override suspend fun collect(emitter: FlowCollector<Any?>) {
        downstream.collect(
            VehicleIssuersNotNullEmitter(emitter, repository)
        )
    }
}
