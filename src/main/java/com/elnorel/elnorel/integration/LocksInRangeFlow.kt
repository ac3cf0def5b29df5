/*
 * Wraps a source flow so that each collection maps it through a new LocksInRangeCollector.
 */
package com.elnorel.elnorel.integration

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class LocksInRangeFlow(
    private val source: Flow<Any?>,
) : Flow<Any?> {
    override suspend fun collect(emitter: FlowCollector<Any?>) {
        source.collect(LocksInRangeCollector(emitter))
    }
}
