/*
 * Models a synchronization outcome as a sealed pair, so a when over it needs no else branch:
 * Success with optional Security, or Error.
 */
package com.sollavia.sdk.domain.response

import androidx.annotation.Keep
import com.sollavia.sdk.domain.response.error.SynchronizeError

@Keep
sealed class SynchronizationResponse{

    @Keep
    data class Success(val security: Security? = null) : SynchronizationResponse()

    @Keep
    data class Error(val error: SynchronizeError) : SynchronizationResponse()
}
