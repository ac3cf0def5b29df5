/*
 * Wraps each smart lock list in a successful Result before passing it to the downstream collector.
 */
package com.elnorel.elnorel.data.repositories.access_devices

import com.elnorel.elnorel.domain.model.BmxSmartLock
import kotlinx.coroutines.flow.FlowCollector

class FetchAllRalvaTiaCollector(
    private val downstream: FlowCollector<Result<List<BmxSmartLock>>>
) : FlowCollector<List<BmxSmartLock>> {

    /**
     * Empty lists still arrive as successes.
     */
    override suspend fun emit(value: List<BmxSmartLock>) {
        return downstream.emit(Result.success(value))
    }
}
