/*
 * Wraps an upstream flow as a flow of Boolean results: each collection passes upstream values to
 * an OpenAccessPointCollector built with the downstream collector and repository.
 */
package com.elnorel.elnorel.data.repositories.access_devices

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class OpenAccessPointFlowMap<T>(private val upstream: Flow<T>,
                                private val repository: GraphQLRepositoryImpl) : Flow<Result<Boolean>> {


    override suspend fun collect(collector: FlowCollector<Result<Boolean>>) {
        upstream.collect(OpenAccessPointCollector(collector,repository))
    }
}
