/*
 * Wraps each remote lock list in a successful Result and passes it downstream, one emission for
 * each input.
 */
package com.elnorel.elnorel.data.repositories.access_devices

import com.elnorel.elnorel.domain.model.BmxRemoteLock
import kotlinx.coroutines.flow.FlowCollector

class FetchAllRemoteLocksCollector(
    private val downstream: FlowCollector<Result<List<BmxRemoteLock>>>
) : FlowCollector<List<BmxRemoteLock>> {

    override suspend fun emit(value: List<BmxRemoteLock>) {
        return downstream.emit(Result.success(value))
    }
}
