/*
 * Sorts the result of handling a message into one closed set of cases to branch on.
 */
package com.sollavia.sdk.domain.response

import com.sollavia.sdk.domain.response.error.AccessError

sealed class HandleMessageType {
    object PeripheralAskApp : HandleMessageType()
    /**
     * Each count is nullable and may be absent.
     */
    data class Progress(val progress: Int?, val currentCount: Int?, val totalCount: Int?) : HandleMessageType()
    data class AccessSuccess(val status: AccessStatus) : HandleMessageType()
    data class Error(val error: AccessError) : HandleMessageType()
}
