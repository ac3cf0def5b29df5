/*
 * Callback that receives a BackendSynchronizationResponse. Its method declares SdkException, so
 * Java implementations may throw that checked exception.
 */
package com.sollavia.sdk.core.responses

import com.sollavia.sdk.domain.response.BackendSynchronizationResponse
import com.telmerex.mobile.sdk.api.exception.SdkException

interface BackendSynchronizeDelegate {
    @Throws(SdkException::class)
    fun backendSynchronizeComplete(response: BackendSynchronizationResponse)
}
