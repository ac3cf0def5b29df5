package com.elnorel.elnorel.domain.model

import com.apollographql.apollo3.exception.ApolloException
import com.elnorel.elnorel.R
import com.elnorel.elnorel.sys.errors.BmxErrorType
import java.net.UnknownHostException

/**
 * Turns failures into the app's errors: a GraphQL failure whose cause is an unreachable host shows
 * the network message, any other GraphQL failure the "something went wrong" one, and any other
 * failure the fallback message.
 */
object ErrorMapper {
    fun fromApolloException(exception: ApolloException): BmxError = BmxError(
        errorType = BmxErrorType.APOLLO_EXCEPTION,
        messageRes = if (exception.cause is UnknownHostException) {
            R.string.ui_error_message_network
        } else {
            R.string.something_went_wrong
        },
        message = exception.message,
        cause = exception,
    )

    fun fromThrowable(throwable: Throwable): BmxError =
        throwable as? BmxError ?: BmxError(
            errorType = BmxErrorType.GENERAL_ERROR,
            message = throwable.message,
            cause = throwable,
        )

    fun map(throwable: Throwable): BmxError =
        if (throwable is ApolloException) fromApolloException(throwable) else fromThrowable(throwable)
}
