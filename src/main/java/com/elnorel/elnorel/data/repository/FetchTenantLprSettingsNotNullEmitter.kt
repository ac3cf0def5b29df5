/*
 * Unwraps TenantLprSettingsQuery responses, forwarding only the first node's onTenant value.
 */
package com.elnorel.elnorel.data.repository

import com.apollographql.apollo3.api.ApolloResponse
import kotlinx.coroutines.flow.FlowCollector
import app.graphql.operations3.TenantLprSettingsQuery

class FetchTenantLprSettingsNotNullEmitter(
    private val emitter: FlowCollector<Any?>
) : FlowCollector<Any?> {
    /**
     * A value that is not an ApolloResponse makes the cast throw; null data, no nodes or null
     * onTenant emit nothing.
     */
    override suspend fun emit(value: Any?) {
        (value as ApolloResponse<TenantLprSettingsQuery.Data>).data
            ?.nodes?.firstOrNull()?.onTenant?.let { emitter.emit(it) }
    }
}
