/*
 * Flow wrapper that drops zero and negative values, handing the check to a collector built per
 * collection.
 */
package com.elnorel.elnorel.feature.cameras

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class PositiveCountFilter(private val upstream: Flow<Any?>) :
    Flow<Any?> {
    override suspend fun collect(collector: FlowCollector<Any?>) {
        upstream.collect(PositiveCountFilterCollector(collector))
    }
}
