/*
 * Exposes elevator-call mutation responses as a Result<Boolean> flow, routing the source through
 * CallElevatorCollector.
 */
package com.elnorel.elnorel.data.repositories.access_devices

import com.apollographql.apollo3.api.ApolloResponse
import app.graphql.operations3.CallElevatorMutation
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class CallElevatorFlow(
    private val source: Flow<ApolloResponse<CallElevatorMutation.Data>>,
    private val impl: GraphQLRepositoryImpl
) : Flow<Result<Boolean>> {
    /**
     * Each collect subscribes to the source again with a fresh collector.
     */
    override suspend fun collect(collector: FlowCollector<Result<Boolean>>) =
        source.collect(CallElevatorCollector(collector, impl))
}
