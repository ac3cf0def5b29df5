/*
 * Gives a generic outcome: a data-free Success singleton or an Error wrapping the SollaviaError
 * cause.
 */
package com.sollavia.sdk.domain.response

import androidx.annotation.Keep
import com.sollavia.sdk.domain.response.error.SollaviaError

@Keep
sealed class SollaviaResponse {
    @Keep object Success : SollaviaResponse()
    @Keep data class Error(val sollaviaError: SollaviaError) : SollaviaResponse()
}
