/*
 * Models a start call's outcome as either Success, with Security params defaulting to null, or
 * Error wrapping a SollaviaError.
 */
package com.sollavia.sdk.domain.response

import androidx.annotation.Keep
import com.sollavia.sdk.domain.response.error.SollaviaError

@Keep
sealed class StartResponse{
    @Keep
    data class Success(val params: Security? = null) : StartResponse()

    @Keep
    data class Error(val sollaviaError: SollaviaError) : StartResponse()
}
