/*
 * Appends every successful access point list emitted by a result flow to a caller-supplied mutable
 * list.
 */
package com.elnorel.elnorel.data.repositories.access_devices

import com.elnorel.elnorel.domain.model.BmxAccessPoint
import kotlinx.coroutines.flow.FlowCollector

internal class AccessPointCollector(
    private val accessPoints: MutableList<BmxAccessPoint>
) : FlowCollector<Result<List<BmxAccessPoint>>> {

    override suspend fun emit(value: Result<List<BmxAccessPoint>>) {
        // Failures add nothing and raise nothing.
        value.getOrNull()?.let {
            accessPoints.addAll(it)
        }
    }
}
