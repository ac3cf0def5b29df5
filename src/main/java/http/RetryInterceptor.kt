package http

import java.io.IOException

import okhttp3.Interceptor
import okhttp3.Response

class RetryInterceptor(private val maxRetries: Int, private val retryDelayMillis: Long) : Interceptor {

	override fun intercept(chain: Interceptor.Chain): Response {
		var retryCount = 0
		var lastException: Exception? = null
		var lastResponse: Response? = null

		// This allows at most maxRetries + 1 attempts. For example, maxRetries 2 gives 3 attempts.
		// A negative maxRetries makes no attempt and falls through to the final throw.
		while (retryCount <= maxRetries) {
			try {
				lastResponse = chain.proceed(chain.request())

				// Only 5xx responses are retried. On the last attempt a 5xx response is returned
				// as is, not thrown.
				if (lastResponse.code !in 500..599 || retryCount == maxRetries) {
					return lastResponse
				}

				// The discarded response must be closed before the request can be made again
				lastResponse.close()
				retryCount++
				Thread.sleep(retryDelayMillis)

			} catch (e: Exception) {
				lastException = e
				// The last exception is rethrown unchanged.
				if (retryCount >= maxRetries) throw lastException
				retryCount++
				Thread.sleep(retryDelayMillis)
			}
		}

		// If we somehow get here, something went wrong
		throw IOException("Failed to get response after $maxRetries retries.")
	}
}
