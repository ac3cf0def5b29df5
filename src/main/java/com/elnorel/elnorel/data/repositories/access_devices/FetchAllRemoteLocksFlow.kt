/*
 * Turns a flow of remote lock lists into a flow of successful Results by collecting it through
 * FetchAllRemoteLocksCollector.
 */
package com.elnorel.elnorel.data.repositories.access_devices

import com.elnorel.elnorel.domain.model.BmxRemoteLock
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class FetchAllRemoteLocksFlow(
    private val source: Flow<List<BmxRemoteLock>>,
) : Flow<Result<List<BmxRemoteLock>>> {
    /**
     * Exceptions from the source pass through unwrapped.
     */
    override suspend fun collect(collector: FlowCollector<Result<List<BmxRemoteLock>>>) =
        source.collect(FetchAllRemoteLocksCollector(collector))
}
