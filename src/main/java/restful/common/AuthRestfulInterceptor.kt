/*
 * Adds caller-supplied headers to each outgoing request, then sends it on only if the
 * accessibility manager accepts its lowercased URL; otherwise it answers locally with a 403.
 */
package restful.common

import okhttp3.Interceptor
import okhttp3.Protocol
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import accessibility.AccessibilityManager
import java.net.HttpURLConnection

class AuthRestfulInterceptor(
    private val requestHeaders: () -> Map<String, String>,
    private val accessibilityManager: AccessibilityManager,
) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        chain.request().newBuilder().apply {
            // The header function is called again for every request, so changed headers apply from
            // the next call; addHeader keeps existing values that have the same name.
            requestHeaders().forEach {
                this.addHeader(it.key, it.value)
            }
        }.build().let { request ->
            if (accessibilityManager.isAccessibleResource(request.url.toString().lowercase())) {
                return chain.proceed(request)
            } else {
                // A refused request never reaches the network; the made-up response has an empty
                // body with no media type.
                return Response.Builder()
                    .code(HttpURLConnection.HTTP_FORBIDDEN)
                    .message("You don’t have permission to access this resource")
                    .body("".toResponseBody(null))
                    .protocol(Protocol.HTTP_2)
                    .request(request)
                    .build()
            }
        }
    }
}
