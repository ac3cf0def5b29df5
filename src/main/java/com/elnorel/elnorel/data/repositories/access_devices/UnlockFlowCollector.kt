/*
 * Converts unlock GraphQL responses into Boolean results for a downstream collector: each emitted
 * value is cast to an Apollo response, reduced to a single Result, and forwarded once.
 */
package com.elnorel.elnorel.data.repositories.access_devices

import com.apollographql.apollo3.api.ApolloResponse
import com.elnorel.elnorel.domain.model.BmxError
import com.elnorel.elnorel.sys.errors.BmxErrorType
import com.elnorel.elnorel.utils.Logger2
import kotlinx.coroutines.flow.FlowCollector

/**
 * Maps each unlock response to a failure carrying the first GraphQL error,
 * or else to whether the response holds data.
 */
class UnlockFlowCollector<T>(
    private val collector: FlowCollector<Result<Boolean>>
) : FlowCollector<T> {

    /**
     * Values must be ApolloResponse instances; any other T fails this cast with ClassCastException
     * despite the generic parameter.
     */
    override suspend fun emit(value: T) {
        (value as ApolloResponse<*>).let { call ->
            val unlockResult: Result<Boolean> = when {
                call.errors != null -> {
                    // Only the first error's message is kept, with a fallback text when it is
                    // null.
                    val errorMessage = call.errors?.get(0)?.message ?: "Unknown Error"
                    Logger2.d("unlock Error ==>> $errorMessage")
                    Result.failure(BmxError(BmxErrorType.GENERAL_ERROR, message = errorMessage))
                }
                else -> Result.success(call.data !=null)
            }
            collector.emit(unlockResult)
        }
    }
}
