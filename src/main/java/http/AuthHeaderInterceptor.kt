/*
 * Rebuilds each outgoing request with Authorization and x-api-key headers read from their
 * suppliers on every call, plus the version header only when non-empty, then forwards it.
 */
package http

import okhttp3.Interceptor
import okhttp3.Response

class AuthHeaderInterceptor(
	private val requestToken: () -> String,
	private val apiKey: () -> String,
	private val sdkVersion: String,
) : Interceptor {
	override fun intercept(chain: Interceptor.Chain): Response {
		val request = chain.request().newBuilder().apply {
			header("Authorization", requestToken())
			header("x-api-key", apiKey())
			if (sdkVersion.isNotEmpty()) {
				header("x-sdk-and-ver", sdkVersion)
			}
		}.build()
		return chain.proceed(request)
	}
}
