/*
 * Turns failures from data calls into BmxError values that carry a UI string resource, a debug
 * message and any HTTP status. handleErrors runs a suspend block, sends Apollo exceptions to
 * toApolloError and all other throwables to toGeneralError, then throws a RuntimeException with
 * the mapped error as its cause.
 */
package com.elnorel.elnorel.data.utils

import com.apollographql.apollo3.exception.ApolloException
import com.apollographql.apollo3.exception.ApolloHttpException
import com.elnorel.elnorel.R
import com.elnorel.elnorel.domain.model.BmxError
import com.elnorel.elnorel.sys.errors.BmxErrorType
import java.net.UnknownHostException
import kotlin.coroutines.cancellation.CancellationException

/**
 * Any Throwable from block except CancellationException is rethrown as a RuntimeException. Its cause is the mapped BmxError.
 */
internal suspend fun <T> handleErrors(block: suspend () -> T): T {
    try {
        return block()
    } catch (e: Throwable) {
        // Cancellation is rethrown unchanged so that coroutine cancellation still propagates;
        // wrapping it would turn a cancel into an ordinary failure.
        if (e is CancellationException) throw e
        val error = when (e) {
            is ApolloException -> {
                e.toApolloError()
            }

            else -> {
                e.toGeneralError()
            }
        }
        throw RuntimeException("Error fetching data: ${error.debugMessage}", error)
    }
}

fun Throwable.toGeneralError(): BmxError {
    val errorMessage = when (this) {
        is ApolloException -> {
            // An ApolloException here gets the network message only when its cause is
            // UnknownHostException, and the generic message otherwise.
            when (this.cause) {
                is UnknownHostException -> R.string.ui_error_message_network
                else -> R.string.something_went_wrong
            }
        }

        else -> R.string.ui_error_message_fallback
    }
    return BmxError(
        BmxErrorType.GENERAL_ERROR,
        fallbackError = errorMessage,
        debugMessage = this.message,
        httpCode = (this as? ApolloHttpException)?.statusCode,
        cause = this,
    )
}


fun ApolloException.toApolloError(): BmxError {
    val errorMessage = when (this.cause) {
        is UnknownHostException -> R.string.ui_error_message_network
        else -> R.string.something_went_wrong
    }
    // httpCode is set only for ApolloHttpException; other Apollo failures leave it null.
    return BmxError(
        BmxErrorType.APOLLO_EXCEPTION,
        fallbackError = errorMessage,
        debugMessage = this.message,
        httpCode = (this as? ApolloHttpException)?.statusCode,
        cause = this,
    )
}
