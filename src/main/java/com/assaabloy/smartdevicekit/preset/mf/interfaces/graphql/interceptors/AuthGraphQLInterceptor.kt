package com.assaabloy.smartdevicekit.preset.mf.interfaces.graphql.interceptors

import accessibility.AccessibilityManager
import okhttp3.Interceptor
import okhttp3.Protocol
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import java.util.Locale

/**
 * Interceptor that adds the request headers and rejects requests without an operation name, or
 * with one that the access manager refuses
 */
internal class AuthGraphQLInterceptor(
    private val requestHeaders: () -> Map<String, String>,
    private val accessibilityManager: AccessibilityManager,
) : Interceptor {
    /**
     * Interceptor function, for modifying request, when it will be sent to server
     */
    override fun intercept(chain: Interceptor.Chain): Response {
        val builder = chain.request().newBuilder().apply {
            // The supplier is called on every request, so header values are read fresh each time.
            // addHeader appends, so a name already on the request ends up with two values.
            requestHeaders().forEach { (key, value) ->
                addHeader(key, value)
            }
        }
        
        val request = builder.build()
        // header() returns null when the header is absent, and that null or the access manager
        // decides the outcome below.
        val operationName =
            request.header("X-APOLLO-OPERATION-NAME")?.lowercase(Locale.ROOT)
        // Only a named operation that the access manager allows goes on
        return if (operationName != null && accessibilityManager.isAccessibleResource(operationName)) {
            chain.proceed(request)
        } else {
            // The 403 is built locally, so the request never reaches the server or later
            // interceptors. The empty body lets callers read it without a null check.
            Response.Builder()
                .code(403)
                .message("You don’t have permission to access this resource")
                .body("".toResponseBody())
                .protocol(Protocol.HTTP_2)
                .request(request)
                .build()
        }
    }
}
