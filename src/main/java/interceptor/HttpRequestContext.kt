/*
 * Carries per-request HTTP settings, namely timeout, deadline, retry limit and extra headers, as
 * an Apollo ExecutionContext element.
 */
package interceptor

import com.apollographql.apollo3.api.ExecutionContext
import com.apollographql.apollo3.api.http.HttpHeader

class HttpRequestContext(
        val timeoutMillis: Long,
        val deadlineMillis: Long,
        val maxRetries: Int,
        val headers: List<HttpHeader>
) : ExecutionContext.Element {
    override val key: ExecutionContext.Key<*>
        get() = Key2

    /**
     * The companion object acts as the lookup key, so context[HttpRequestContext] finds this
     * element.
     */
    companion object Key2 : ExecutionContext.Key<HttpRequestContext>
}
