/*
 * Reports backend synchronization as success with a pending flag or failure with a
 * SynchronizeError, so a when can be exhaustive.
 */
package com.sollavia.sdk.domain.response

import androidx.annotation.Keep
import com.sollavia.sdk.domain.response.error.SynchronizeError

sealed class BackendSynchronizationResponse {
    @Keep data class Success(val pending: Boolean) : BackendSynchronizationResponse()
    @Keep data class Error(val error: SynchronizeError) : BackendSynchronizationResponse()
}
