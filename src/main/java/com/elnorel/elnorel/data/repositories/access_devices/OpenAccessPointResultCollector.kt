/*
 * Adapts a stream of lock status query responses into Result values for a downstream collector,
 * one Result per response. A response carrying lockStatus becomes success(true); any other becomes
 * a failure wrapping a general BmxError with the server's message, which is also logged.
 */
package com.elnorel.elnorel.data.repositories.access_devices

import com.apollographql.apollo3.api.ApolloResponse
import com.elnorel.elnorel.domain.model.BmxError
import com.elnorel.elnorel.sys.errors.BmxErrorType
import com.elnorel.elnorel.utils.Logger2
import kotlinx.coroutines.flow.FlowCollector
import queries.LockStatusQuery

class OpenAccessPointResultCollector(private val downstream: FlowCollector<Result<Boolean?>>, private val impl: GraphQLRepositoryImpl) :
    FlowCollector<ApolloResponse<LockStatusQuery.Data>> {
    override suspend fun emit(value: ApolloResponse<LockStatusQuery.Data>) {
        val downstreamValue: Result<Boolean?> =
            if (value.data != null && value.data!!.lockStatus != null) {
                Result.success(true)
            } else {
                // Only the first GraphQL error is used; a null or empty error list falls back to
                // the fixed text.
                val message = value.errors?.firstOrNull()?.message ?: "Unknown Error"
                Logger2.d("openAccessPoint Error ==>> $message")
                Result.failure(
                    BmxError(
                        BmxErrorType.GENERAL_ERROR,
                        message = message,
                    ),
                )
            }
        downstream.emit(downstreamValue)
    }
}
