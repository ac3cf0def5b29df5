/*
 * Ignores successful results and rethrows any failure, ending the collecting flow.
 */
package com.elnorel.elnorel.feature.hometab

import kotlinx.coroutines.flow.FlowCollector

object ErrorRethrowCollector : FlowCollector<Result<Any?>> {
    
    override suspend fun emit(result: Result<Any?>) {
        result.onFailure { 
            throw it
        }
    }
}
