package com.elnorel.elnorel.feature.auth.core

import com.elnorel.elnorel.feature.auth.core.data.ServerCommunicationException

import net.openid.appauth.TokenResponse

/**
 * Represents the result of an authentication request.
 * This sealed class defines all possible outcomes of authentication operations,
 * ensuring exhaustive handling of success and error scenarios.
 */
sealed class AuthResult {
    /**
     * Represents a successful authentication operation.
     * Contains the [TokenResponse] with authentication tokens and related metadata.
     *
     * @property tokenResponse The token response containing authentication details.
     */
    data class SuccessResult(val tokenResponse: TokenResponse) : AuthResult() {
        /**
         * Gives the short name "Success" in place of the generated data class name. The token
         * response's own toString output is still included.
         */
        override fun toString(): String = "Success(tokenResponse=$tokenResponse)"
    }

    /**
     * Represents a failed authentication operation due to a general error.
     * Contains the [ServerCommunicationException] that provides error details.
     *
     * @property error The exception describing the authentication failure.
     */
    data class ErrorResult(private val error: ServerCommunicationException) : AuthResult() {
        /**
         * The error is private, so outside this class it shows only through toString.
         */
        override fun toString(): String = "Error(error=$error)"
    }

    /**
     * Represents a failed authentication operation due to time synchronization issues.
     * Contains the [ServerCommunicationException] that provides error details.
     *
     * @property error The exception describing the time error during authentication.
     */
    data class TimeErrorResult(private val error: ServerCommunicationException) : AuthResult() {
        override fun toString(): String = "TimeError(error=$error)"
    }
}
