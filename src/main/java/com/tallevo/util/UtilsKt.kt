/*
 * Shared helpers for reading HTTP response bodies as text, waiting on a flow with a time limit,
 * retrying a producer with fixed delays, and decoding the middle segment of a dot-separated token.
 * The three retry helpers share one loop: call the producer, ask retryWhen whether to try again,
 * and stop when it declines or the attempts run out. coRetryWithTimeout puts an overall time limit
 * around coRetry. Cancellation and interruption always escape the loop, and any other exception
 * counts as a failed attempt.
 */
package com.tallevo.util

import android.util.Base64
import com.tallevo.Log
import org.slf4j.LoggerFactory
import featureflag.FeatureFlagPanelUiEvent
import java.io.UnsupportedEncodingException
import java.util.concurrent.CancellationException
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.withTimeoutOrNull
import okhttp3.ResponseBody
import retrofit2.HttpException
import retrofit2.Response

/**
 * Tag passed to Log.e when a retry attempt throws.
 */
const val TAG = "SDK-Utils"

private val LOG = LoggerFactory.getLogger(FeatureFlagPanelUiEvent::class.java)

fun getStringFromResponse(response: Response<ResponseBody>?): String? {
    // An unsuccessful response, or one without a body, becomes an HttpException instead of a null
    // result.
    if (response == null || !response.isSuccessful || response.body() == null) {
        throw HttpException(response!!)
    }
    return getStringFromResponse(response.body())
}

fun getStringFromResponse(body: ResponseBody?): String? {
    return try {
        // string() reads the whole body, and a null body gives null; any failure while reading is
        // logged and reported as null.
        body?.string()
    } catch (e: Exception) {
        LOG.error("Error getting string from response: {}", body, e)
        null
    }
}

suspend fun <T : Any> Flow<T>.awaitWithTimeoutOrNull(timeoutMillis: Long, predicate: suspend (T) -> Boolean): T? {
    // first suspends until an element passes predicate, and a timeout gives null; if the flow
    // completes with no match, first throws NoSuchElementException instead.
    return withTimeoutOrNull(timeoutMillis) {
        this@awaitWithTimeoutOrNull.first(predicate)
    }
}

/**
 * Wraps around the retry and wraps around with the optional result
 */
@Throws(CancellationException::class, Exception::class)
suspend inline fun <T, R> coOptRetry(
    maxAttempts: Int,
    delayMs: Long,
    input: T,
    producer: (T) -> R,
    retryWhen: (T, R) -> Boolean,
    defaultOnFailure: (T, R?, Throwable?) -> R? = { _, value, _ -> value },
): R? {
    // With no attempts allowed, the producer runs once, with no retry, exception handling or
    // delay.
    if (maxAttempts < 1) {
        return producer(input)
    }
    var executionCount = 0
    var lastValue: R? = null
    var lastException: Throwable? = null

    // Runs until retryWhen rejects the value or the attempts are used up
    while (true) {
        var caughtException: Exception? = null
        try {
            val producedValue = producer(input)
            lastValue = producedValue

            // A value that retryWhen declines to retry ends the loop at once and is returned.
            if (!retryWhen(input, producedValue)) {
                lastException = null
                break
            }
            // Delays fall only between attempts. With maxAttempts 3 and every value retried, the
            // producer runs three times with two delays, and the third value is returned.
            if (++executionCount < maxAttempts && delayMs > 0) {
                delay(delayMs)
            }
        } catch (ex: CancellationException) {
            throw ex
        } catch (ex: InterruptedException) {
            throw ex
        } catch (ex: Exception) {
            // A thrown exception uses up an attempt, but lastValue keeps any value from an earlier
            // attempt, so that value still takes priority over defaultOnFailure.
            caughtException = ex
            Log.e(TAG, "Cancellation Exception due to $ex")
            if (++executionCount < maxAttempts && delayMs > 0) {
                delay(delayMs)
            }
        }
        // lastException is set only here, so it is null when the final attempt produced a value.
        if (executionCount >= maxAttempts) {
            lastException = caughtException
            break
        }
    }
    // defaultOnFailure runs only when no attempt produced a non-null value.
    return lastValue ?: defaultOnFailure(input, lastValue, lastException)
}

@Throws(CancellationException::class, Exception::class)
suspend inline fun <T, R> coRetry(
    maxAttempts: Int,
    delayMs: Long,
    input: T,
    producer: (T) -> R,
    retryWhen: (T, R) -> Boolean,
    defaultOnFailure: (T, R?, Throwable?) -> R? = { _, value, _ -> value },
): R {
    val result = if (maxAttempts < 1) {
        producer(input)
    } else {
        var executionCount = 0
        var lastValue: R? = null
        var lastException: Throwable? = null

        // Runs until retryWhen rejects the value or the attempts are used up
        while (true) {
            var caughtException: Exception? = null
            try {
                val producedValue = producer(input)
                lastValue = producedValue

                if (!retryWhen(input, producedValue)) {
                    lastException = null
                    break
                }
                if (++executionCount < maxAttempts && delayMs > 0) {
                    delay(delayMs)
                }
            } catch (ex: CancellationException) {
                throw ex
            } catch (ex: InterruptedException) {
                throw ex
            } catch (ex: Exception) {
                caughtException = ex
                Log.e(TAG, "Cancellation Exception due to $ex")
                if (++executionCount < maxAttempts && delayMs > 0) {
                    delay(delayMs)
                }
            }
            if (executionCount >= maxAttempts) {
                lastException = caughtException
                break
            }
        }
        // Unlike coOptRetry, when neither a value nor the fallback exists, the last exception is
        // thrown after passing through orDefault with a message giving the attempt count.
        lastValue ?: defaultOnFailure(input, lastValue, lastException)
            ?: throw lastException.orDefault("Execution failed after $maxAttempts attempts")
    }
    return result!!
}

suspend inline fun <R> coRetryWithTimeout(
    maxAttempts: Int = 5,
    retryDelayMs: Long = 5000,
    timeoutDelayMs: Long = 60000,
    crossinline producer: suspend () -> R,
    crossinline retryWhen: (R) -> Boolean,
): R {
    // withTimeout cancels the whole retry loop, delays included, once timeoutDelayMs has passed,
    // and the resulting cancellation passes straight through coRetry's catch blocks. With the
    // defaults, the four 5000 ms delays use 20000 of the 60000 ms, and the rest is left for the
    // producer calls.
    return withTimeout(timeoutDelayMs) {
        return@withTimeout coRetry(
            maxAttempts = maxAttempts,
            delayMs = retryDelayMs,
            input = Unit,
            producer = {
                return@coRetry producer()
            },
            retryWhen = { _, result ->
                retryWhen(result)
            },
            defaultOnFailure = { _, value, _ ->
                value
            },
        )
    }
}

fun <T> immutableListOf(vararg elements : T): List<T> = listOf(*elements)

/**
 * Decodes the payload segment of an access token, returning it as a string.
 * Returns null when the token has no payload segment.
 */
fun parseAccessTokenToJson(accessToken: String): String? {
    // Adding 1 turns a missing dot (-1) into 0, which is rejected below; otherwise the value is
    // where the payload starts.
    val dotIndex = accessToken.indexOf(".") + 1
    if (dotIndex <= 0) {
        return null
    }
    val jsonKeysIndex = accessToken.lastIndexOf(".")
    // For "aaa.bbb.ccc" the segment runs from index 4 to 7, giving "bbb". With a single dot, as in
    // "aaa.bbb", the last dot falls before that start, so null is returned.
    if (jsonKeysIndex < dotIndex) {
        return null
    }
    val tokenKeyValueData = accessToken.substring(dotIndex, jsonKeysIndex)

    try {
        // Maps the URL-safe alphabet onto the standard one before decoding.
        val decoded = Base64.decode(tokenKeyValueData.replace('-', '+').replace('_', '/'), Base64.DEFAULT)
        return String(decoded, Charsets.UTF_8)
    } catch (e: UnsupportedEncodingException) {
        LOG.error("parse json", "parse json error")
        return null
    }
}
