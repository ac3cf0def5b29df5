/*
 * Flow wrapper: collecting it feeds each wrapped value to a FetchTenantLprSettingsNotNullEmitter,
 * so only non-null tenant settings reach the caller.
 */
package com.elnorel.elnorel.data.repository

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class FetchTenantLprSettingsNotNullCollector(
    private val downstream: Flow<Any?>
) : Flow<Any?> {

    override suspend fun collect(emitter: FlowCollector<Any?>) {
        downstream.collect(FetchTenantLprSettingsNotNullEmitter(emitter))
    }
}
