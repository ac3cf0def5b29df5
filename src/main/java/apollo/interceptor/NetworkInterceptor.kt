package apollo.interceptor

import com.apollographql.apollo3.network.NetworkTransport
import com.apollographql.apollo3.api.ApolloRequest
import com.apollographql.apollo3.api.ApolloResponse
import com.apollographql.apollo3.api.Mutation
import com.apollographql.apollo3.api.Operation
import com.apollographql.apollo3.api.Query
import com.apollographql.apollo3.api.Subscription
import com.apollographql.apollo3.interceptor.ApolloInterceptor
import com.apollographql.apollo3.interceptor.ApolloInterceptorChain
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOn

/**
 * This is the last interceptor within every chain. It sends queries and mutations through the network transport
 */
internal class NetworkInterceptor constructor(
    private val networkTransport: NetworkTransport,
    private val subscriptionNetworkTransport: NetworkTransport,
    private val dispatcher: CoroutineDispatcher
) : ApolloInterceptor {

    /**
     * Ends the chain: it never calls chain.proceed and answers from the transport instead.
     */
    override fun <D : Operation.Data> intercept(request: ApolloRequest<D>, chain: ApolloInterceptorChain): Flow<ApolloResponse<D>> {
        // Queries and mutations share one transport; subscriptions use their own transport and
        // any other operation type throws here.
        val flow = when (request.operation) {
            is Query<*> -> {
                networkTransport.execute(request)
            }
            is Mutation<*> -> {
                networkTransport.execute(request)
            }
            is Subscription<*> -> {
                subscriptionNetworkTransport.execute(request)
            }
            else -> throw IllegalStateException("")
        }

        // Transport work upstream runs on the given dispatcher, while collection stays in the
        // caller's context.
        return flow.flowOn(dispatcher)
    }
}
