/*
 * Intercepts each request by first passing it to g_2.q, then forwarding the same request to
 * chain.a and returning that result unchanged.
 */
package apollo.cache

import com.apollographql.apollo3.cache.normalized.ApolloStore
import com.apollographql.apollo3.api.ApolloRequest
import com.apollographql.apollo3.api.ApolloResponse
import com.apollographql.apollo3.cache.normalized.g_2
import apollo.interceptor.b_2

internal class NormalizedCacheInterceptor(
    private val store: ApolloStore
) : y1.a_2 {
    override fun a(request: ApolloRequest<*>, chain: b_2): gp.a_2<ApolloResponse<*>> {
        g_2.q(request)
        return chain.a(request)
    }
}
