/*
 * Maps each elevator-call mutation response to a Result<Boolean> and forwards it downstream, one
 * output per response.
 */
package com.elnorel.elnorel.data.repositories.access_devices

import com.apollographql.apollo3.api.ApolloResponse
import com.elnorel.elnorel.domain.model.BmxError
import com.elnorel.elnorel.sys.errors.BmxErrorType
import com.elnorel.elnorel.utils.Logger2
import app.graphql.operations3.CallElevatorMutation
import kotlinx.coroutines.flow.FlowCollector

class CallElevatorCollector(
    private val downstream: FlowCollector<Result<Boolean>>,
    private val impl: GraphQLRepositoryImpl,
) : FlowCollector<ApolloResponse<CallElevatorMutation.Data>> {

    override suspend fun emit(value: ApolloResponse<CallElevatorMutation.Data>) {
        // Success needs only a non-null elevatorCall, and any errors in that same response are
        // then ignored.
        val response = if(value.data?.elevatorCall != null) {
            Result.success(true)
        } else {
            // Keeps only the first error message, falling back to a fixed text when errors are
            // absent or empty.
            val error = value.errors?.firstOrNull()?.message ?: "Unknown Error"
            Logger2.d("callElevator Error ==>> $error")

            Result.failure(
                BmxError(BmxErrorType.GENERAL_ERROR, customMessage = error)
            )
        }

        return downstream.emit(response)
    }
}
