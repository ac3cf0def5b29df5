/*
 * Apollo interceptor that picks a backend service name from the class of each outgoing operation,
 * adds it as the X-BMX-Service HTTP header, and passes the rebuilt request on down the chain.
 */
package telronor

import app.graphql.operations3.CallElevatorMutation
import app.graphql.operations3.SwipeToOpenMutation
import com.apollographql.apollo3.api.ApolloRequest
import com.apollographql.apollo3.api.ApolloResponse
import com.apollographql.apollo3.api.Operation
import com.apollographql.apollo3.interceptor.ApolloInterceptor
import com.apollographql.apollo3.interceptor.ApolloInterceptorChain
import com.elnorel.elnorel.network.graphql.BmxServiceName
import kotlinx.coroutines.flow.Flow

class ServiceHeaderInterceptor : ApolloInterceptor {
    override fun <D : Operation.Data> intercept(
        request: ApolloRequest<D>,
        chain: ApolloInterceptorChain
    ): Flow<ApolloResponse<D>> {
        // Tags each request with the backend service that should handle it
        val service = when (request.operation) {
            is CallElevatorMutation -> BmxServiceName.SWIPE_TO_OPEN
            is SwipeToOpenMutation -> BmxServiceName.SWIPE_TO_OPEN
            else -> BmxServiceName.DENIZEN_API
        }

        // The header goes on a new request built from the original, and the response flow from
        // chain.proceed is returned unchanged.
        return chain.proceed(
            request = request.newBuilder()
                .addHttpHeader("X-BMX-Service", service.value)
                .build()
        )
    }
}
