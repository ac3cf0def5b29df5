/*
 * Wraps a source flow so that each collection filters it through a new LockInRangeCollector for
 * lockId.
 */
package com.elnorel.elnorel.integration

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class LockInRangeFlow(
    private val source: Flow<Any?>,
    private val lockId: String,
) : Flow<Any?> {
    override suspend fun collect(emitter: FlowCollector<Any?>) {
        source.collect(LockInRangeCollector(emitter, lockId = lockId))
    }
}
