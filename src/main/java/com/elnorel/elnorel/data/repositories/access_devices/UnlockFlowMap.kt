/*
 * Adapts a flow of Apollo responses into a flow of Boolean results by collecting upstream through
 * an UnlockFlowCollector bound to each downstream collector.
 */
package com.elnorel.elnorel.data.repositories.access_devices

import com.apollographql.apollo3.api.ApolloResponse
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class UnlockFlowMap(private val upstream: Flow<ApolloResponse<*>>) : Flow<Result<Boolean>> {

    override suspend fun collect(collector: FlowCollector<Result<Boolean>>) {
            upstream.collect(UnlockFlowCollector(collector))
    }
}
