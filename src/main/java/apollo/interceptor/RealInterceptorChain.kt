/*
 * Runs an ordered interceptor list: each proceed call hands the request to the interceptor at
 * index, along with a fresh chain pointing one further, so the list runs front to back.
 */
package apollo.interceptor

import com.apollographql.apollo3.api.ApolloRequest
import com.apollographql.apollo3.api.ApolloResponse
import com.apollographql.apollo3.api.Operation
import com.apollographql.apollo3.interceptor.ApolloInterceptor
import com.apollographql.apollo3.interceptor.ApolloInterceptorChain
import kotlinx.coroutines.flow.Flow

internal class RealInterceptorChain(private val interceptors: List<ApolloInterceptor>, private val index: Int) :
    ApolloInterceptorChain {
    override fun <D : Operation.Data> proceed(request: ApolloRequest<D>): Flow<ApolloResponse<D>> {
        // Fails with IllegalStateException if the last interceptor calls proceed, since none
        // remain.
        check(index < interceptors.size)
        return interceptors[index].intercept(request, RealInterceptorChain(interceptors, index + 1))
    }
}
