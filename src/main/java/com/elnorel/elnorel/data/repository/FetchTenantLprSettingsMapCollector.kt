/*
 * Flow wrapper: collecting it collects the wrapped flow, passing each value through a
 * FetchTenantLprSettingsMapEmitter around the caller's collector.
 */
package com.elnorel.elnorel.data.repository

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class FetchTenantLprSettingsMapCollector(
    private val downstream: Flow<Any?>
) : Flow<Any?> {

    override suspend fun collect(emitter: FlowCollector<Any?>) {
        downstream.collect(FetchTenantLprSettingsMapEmitter(emitter))
    }
}
