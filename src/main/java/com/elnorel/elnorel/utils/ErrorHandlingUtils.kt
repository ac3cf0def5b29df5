/*
 * Turns failures from suspending work, mostly Apollo GraphQL calls, into Result values that carry
 * the app's BmxError. handleErrors runs a block and logs cache misses, recovering from them
 * through an optional fallback. It rethrows cancellation and maps every other error through
 * apolloExceptionToBmxError or throwableToBmxError. Those two mappers choose an error type, a
 * string resource and an optional HTTP status code, and toBmxError, wrapError and the map
 * functions are thin entry points onto them.
 */
package com.elnorel.elnorel.utils

import com.apollographql.apollo3.exception.ApolloException
import com.apollographql.apollo3.exception.ApolloHttpException
import com.apollographql.apollo3.exception.CacheMissException
import com.elnorel.elnorel.R
import com.elnorel.elnorel.core.legacy.errors.BmxErrorType
import com.elnorel.elnorel.model.domain.BmxError
import logging3.AppLogger
import java.net.UnknownHostException
import java.util.concurrent.CancellationException

@Suppress("TooGenericExceptionCaught")
suspend fun <T> handleErrors(fallback: (() -> T)? = null, block: suspend () -> T): Result<T> =
    try {
        Result.success(block())
    } catch (e: Throwable) {
        // Branch order matters here: CacheMissException is itself an ApolloException, so it must
        // be tested before the ApolloException branch to reach the fallback.
        when (e) {
            is CacheMissException -> {
                AppLogger.logger()
                    .log("NorbeVik", "Cache miss: ${e.message}")

                // With a fallback, its value, or whatever it throws, becomes the Result. Without
                // one, the raw cache miss is returned unmapped.
                fallback?.let { fallbackBlock: () -> T ->
                    runCatching(fallbackBlock)
                } ?: Result.failure(e)
            }
            is CancellationException -> {
                // Log the cancellation event
                AppLogger.logger().log(
                    "CancellationException", "Job cancelled: ${e.message}")
                // Re-throw to ensure the job's cancellation propagates
                throw e
            }
            is ApolloHttpException -> {
                Result.failure(e.apolloExceptionToBmxError())
            }
            is ApolloException -> {
                Result.failure(e.apolloExceptionToBmxError())
            }

            else -> {
                // Errors that do not come from Apollo, such as an IllegalStateException, become
                // GENERAL_ERROR with the fallback message.
                Result.failure(e.throwableToBmxError())
            }
        }
    }

fun Throwable.throwableToBmxError(): BmxError {
        val errorType = BmxErrorType.GENERAL_ERROR
        val messageRes =
            when (this) {
                is ApolloException -> {
                    // Only the direct cause is checked. An ApolloException whose cause is
                    // UnknownHostException gets the network message, while one wrapped a level
                    // deeper gets the generic one.
                    if (this.cause is UnknownHostException)
                        R.string.ui_error_message_network
                    else
                        R.string.something_went_wrong
                }
                else -> R.string.ui_error_message_fallback
            }
        // Null unless this is an HTTP error. For example, a server answer of 500 yields statusCode
        // 500.
        val statusCode = (this as? ApolloHttpException)?.statusCode

        return BmxError(
            errorType = errorType,
            messageResId = messageRes,
            errorDescription = this.message,
            statusCode = statusCode,
            cause = this,
        )
    }

fun ApolloException.apolloExceptionToBmxError(): BmxError {
        val errorType = BmxErrorType.APOLLO_EXCEPTION
        // Unlike throwableToBmxError, the description is never null here, so callers always get
        // text.
        val description: String = this.message ?: "Unknown Apollo error"
        val messageRes =
            when (this.cause) {
                is UnknownHostException ->
                    R.string.ui_error_message_network
                else ->
                    R.string.something_went_wrong
            }
        val statusCode = (this as? ApolloHttpException)?.statusCode

        return BmxError(
            errorType = errorType,
            messageResId = messageRes,
            errorDescription = description,
            statusCode = statusCode,
            cause = this,
        )
    }

/** The app's error for any failure: Apollo's mapped as above, any other as a general error. */
fun Throwable.toBmxError(): BmxError =
    if (this is ApolloException) apolloExceptionToBmxError() else throwableToBmxError()

fun wrapError(error: Throwable): BmxError = error.toBmxError()

fun mapApolloException(error: ApolloException): BmxError = error.apolloExceptionToBmxError()

fun mapException(error: Throwable): BmxError = error.throwableToBmxError()

/** Like runCatching, for suspending work, except that cancellation still propagates. */
suspend inline fun <T> runCatchingSuspend(crossinline block: suspend () -> T): Result<T> =
    try {
        Result.success(block())
    } catch (e: CancellationException) {
        throw e
    } catch (e: Throwable) {
        Result.failure(e)
    }
