package com.assaabloy.smartdevicekit.preset.mf.interfaces.graphql.error

import com.apollographql.apollo3.exception.ApolloNetworkException
import com.assaabloy.smartdevicekit.shared.error.ExternalResourceError
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import logging.Logger2
import okhttp3.ResponseBody
import retrofit2.HttpException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

/**
 * Generic cloud service error, where [message] will contain the detailed error description.
 *
 * All children of this class are pre-defined errors from different stages of
 * the access cloud flow.
 */
sealed class CloudError(message: String? = null) : Throwable(message) {
    /**
     * Error in the server while communication.
     */
    class Server(message: String? = null) : CloudError(message)

    /**
     * Cloud class for Any kind of error wrong with network.
     */
    sealed class Network(message: String?) : CloudError(message) {
        /**
         * When network is not available for some reason.
         */
        class NoInternet : Network(null)

        /**
         * Network communication timeout.
         */
        class RequestTimeout : Network(null)

        /****
         * Mobile OS is unable to resolve DNS address to a specific Network server.
         */
        class UnknownHost : Network(null)

        /**
         * Server could not be reached. This can be in case of IOException other than connection and UnknownHostException.
         */
        class ServerNotReachable : Network(null)

        /**
         * A nonspecific network error that does not fall into any other category.
         */
        class ApolloNetworkException : Network(null)

        /**
         * The rest of nonspecific cases not handler yet. [message] might contain more information.
         */
        class Other(override val message: String) : Network(message)
    }

    /**
     * Generic client error with the option to display a detail [message] using
     * [getMessage], in some cases this message contains information from the
     * response, in other it's a manually defined message.
     */
    sealed class Client(message: String?) : CloudError(message) {
        /**
         * Credentials not provided.
         */
        object Auth : Client(null)

        /**
         * When trying to sign in or sign out, but the account doesn't exit.
         */
        object NoAccountFound : Client(null)

        /**
         * When the user doesn't have any account on his device and try to
         * signout.
         */
        object AccountSignOut : Client(null)

        /**
         * Generic client error.
         */
        class Other(override val message: String) : Client(message)
    }

    /**
     * This Class will set a general error that we are not able to verify why is thrown
     */
    class Other(override val message: String) : CloudError(message)

    /**
     * Class to handle errors responses
     */
    class ResponseError(message: String?, val response: Map<String, Any?>?) : CloudError(message)
}


private const val UNABLE_TO_PARSE = "Unable to parse error response"

/**
 * Map to external error
 */
fun CloudError.toExternalError() : ExternalResourceError {
    // Only Auth, ResponseError and UnknownHost get their own external errors. Any other CloudError
    // is wrapped as-is in OtherError.
    return when(this) {
        is CloudError.Client.Auth -> {
            ExternalResourceError.Unauthenticated()
        }
        is CloudError.ResponseError -> {
            ExternalResourceError.DataError(this.response)
        }
        is CloudError.Network.UnknownHost -> {
            ExternalResourceError.UnknownHost()
        }
        else -> {
            ExternalResourceError.OtherError(this)
        }
    }
}

/**
 * Extension to map to external call and have error mapped
 */
fun <T> Result<T>.mapFailureToExternalError() : Result<T> {
    return this.mapFailure {
        // Non-CloudError failures are wrapped unchanged, so a failed result always carries an
        // ExternalResourceError.
        if (it is CloudError) {
            it.toExternalError()
        } else {
            ExternalResourceError.OtherError(it)
        }
    }
}

/**
 * Map cloud call failure to error
 * NOTE: doesn't modify success
 */
fun <T> Result<T>.mapFailureToCloudError() : Result<T> {
    return this.mapFailure {
        // Every failure is logged before mapping.
        Logger2.forest.error("mapFailureToCloudError error: $it")

        val error = when (it) {
            is UnknownHostException -> {
                CloudError.Network.UnknownHost()
            }
            is ApolloNetworkException -> {
                CloudError.Network.ApolloNetworkException()
            }
            is HttpException -> {
                // 400, 403, 404 and 5xx read the error body. Other codes, for example 409, become
                // Client.Other with the code in the message.
                when(it.code()) {
                    // 401 never reads the body. toExternalError turns it into Unauthenticated.
                    401 -> CloudError.Client.Auth
                    403 -> {
                        val errBody = it.response()?.errorBody()

                        if(errBody != null) {
                            handleResponseError(errBody)
                        } else {
                            CloudError.Other(UNABLE_TO_PARSE)
                        }
                    }
                    400 -> {
                        val errBody = it.response()?.errorBody()

                        if(errBody != null) {
                            handleResponseError(errBody)
                        } else {
                            CloudError.Other(UNABLE_TO_PARSE)
                        }
                    }
                    404 -> {
                        val errBody = it.response()?.errorBody()

                        if(errBody != null) {
                            handleResponseError(errBody)
                        } else {
                            CloudError.Other(UNABLE_TO_PARSE)
                        }
                    }
                    in 500..599 -> {
                        val errBody = it.response()?.errorBody()

                        if(errBody != null) {
                            handleResponseError(errBody)
                        } else {
                            // With no body, 5xx maps to Server, not Other as 4xx does.
                            CloudError.Server()
                        }
                    }
                    else -> {
                        CloudError.Client.Other("HTTP Error Code ${it.code()}")
                    }
                }
            }
            is SocketTimeoutException -> {
                CloudError.Network.RequestTimeout()
            }
            else -> {
                // localizedMessage can be null, giving "Unknown error: null".
                CloudError.Other("Unknown error: ${it.localizedMessage}")
            }
        }

        error
    }
}

/**
 * Create a ResponseError from a body
 */
fun handleResponseError(responseBody: ResponseBody) : CloudError.ResponseError {
    // The body can only be read once, so keep the text for the fallback
    var rawString: String? = null
    return try {
        rawString = responseBody.string()

        val gson = Gson()

        val collectionType = object : TypeToken<Map<String, Any>>() {}.type
        // The body must be a JSON object. An array, empty text or malformed text throws and falls
        // through to the catch.
        val map: Map<String, Any> = gson.fromJson(rawString, collectionType)

        CloudError.ResponseError(
            "",
            map
        )

    } catch (e: Exception) {
        // Unparsable bodies are kept as text under the single key "raw".
        CloudError.ResponseError("", mapOf("raw" to (rawString ?: UNABLE_TO_PARSE)) )
    }
}

/**
 * Replaces the failure of this result with the one that transform gives; a success is kept.
 */
private fun <T> Result<T>.mapFailure(transform: (Throwable) -> Throwable): Result<T> =
    exceptionOrNull()?.let { Result.failure(transform(it)) } ?: this
