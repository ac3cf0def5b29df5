/*
 * Runs a list of Apollo HTTP interceptors in order: each proceed passes the request to the
 * interceptor at index together with a new chain whose index is one higher.
 */
package interceptor

import com.apollographql.apollo3.api.http.HttpRequest
import com.apollographql.apollo3.api.http.HttpResponse
import com.apollographql.apollo3.network.http.HttpInterceptor
import com.apollographql.apollo3.network.http.HttpInterceptorChain

class InterceptorChain(
        private val interceptors: List<HttpInterceptor>,
        private val index: Int
) : HttpInterceptorChain {

    /**
     * With three interceptors, the chain at index 0 calls interceptor 0 with a chain at 1;
     * interceptor 2 gets a chain at 3, whose proceed fails the check, so the last interceptor must
     * produce the response itself.
     */
    override suspend fun proceed(request: HttpRequest): HttpResponse {
        check(index < interceptors.size)

        val interceptor = interceptors[index]
        return interceptor.intercept(request, InterceptorChain(interceptors, index + 1))
    }
}
