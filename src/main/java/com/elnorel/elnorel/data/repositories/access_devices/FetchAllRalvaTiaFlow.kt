/*
 * Presents a flow of smart lock lists as a flow of successful Results, collecting the source
 * through FetchAllRalvaTiaCollector.
 */
package com.elnorel.elnorel.data.repositories.access_devices

import com.elnorel.elnorel.domain.model.BmxSmartLock
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class FetchAllRalvaTiaFlow(
    private val source: Flow<List<BmxSmartLock>>,
) : Flow<Result<List<BmxSmartLock>>> {
    /**
     * A fresh collector wraps each collection.
     */
    override suspend fun collect(collector: FlowCollector<Result<List<BmxSmartLock>>>) =
        source.collect(FetchAllRalvaTiaCollector(collector))
}
