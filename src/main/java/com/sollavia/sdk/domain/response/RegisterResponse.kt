/*
 * Gives registration either a payload-free success singleton or an error carrying its
 * RegisterError cause.
 */
package com.sollavia.sdk.domain.response

import androidx.annotation.Keep
import com.sollavia.sdk.domain.response.error.RegisterError

@Keep
sealed class RegisterResponse {
    @Keep object Success : RegisterResponse()
    @Keep data class Error(val registerError: RegisterError) : RegisterResponse()
}
