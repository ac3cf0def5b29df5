package com.elnorel.elnorel.data.repositories.access_devices

import com.elnorel.elnorel.domain.model.BmxAccessPoint
import kotlinx.coroutines.flow.FlowCollector

/**
 * Wraps each emitted list of [BmxAccessPoint] in a successful [Result] and delivers it downstream.
 */
class FetchAllAccessPointsCollector(
    private val downstream: FlowCollector<Result<List<BmxAccessPoint>>>
) : FlowCollector<List<BmxAccessPoint>> {

    /**
     * Never emits a failure; an empty list still arrives downstream as a success.
     */
    override suspend fun emit(value: List<BmxAccessPoint>) {
        return downstream.emit(Result.success(value))
    }
}
