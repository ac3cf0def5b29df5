/*
 * Wraps each access point list from the source flow in a successful Result through
 * FetchAllAccessPointsCollector.
 */
package com.elnorel.elnorel.data.repositories.access_devices

import com.elnorel.elnorel.domain.model.BmxAccessPoint
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class FetchAllAccessPointsFlow(
    private val source: Flow<List<BmxAccessPoint>>,
) : Flow<Result<List<BmxAccessPoint>>> {
    /**
     * Source exceptions are thrown, never wrapped as failures.
     */
    override suspend fun collect(collector: FlowCollector<Result<List<BmxAccessPoint>>>) =
        source.collect(FetchAllAccessPointsCollector(collector))
}
