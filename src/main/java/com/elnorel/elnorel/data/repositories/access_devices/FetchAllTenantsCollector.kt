package com.elnorel.elnorel.data.repositories.access_devices

import com.elnorel.elnorel.domain.model.BmxTenant
import kotlinx.coroutines.flow.FlowCollector

/**
 * Wraps each emitted list of [BmxTenant] in a successful [Result] and delivers it downstream.
 */
class FetchAllTenantsCollector(
    private val downstream: FlowCollector<Result<List<BmxTenant>>>
) : FlowCollector<List<BmxTenant>> {

    /**
     * There is no failure path here: empty lists are forwarded unchanged as success.
     */
    override suspend fun emit(value: List<BmxTenant>) {
        return downstream.emit(Result.success(value))
    }
}
