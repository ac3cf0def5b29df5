/*
 * Callback, kept through shrinking, that receives a SynchronizationResponse via
 * synchronizeComplete.
 */
package com.sollavia.sdk.core.responses

import androidx.annotation.Keep
import com.sollavia.sdk.domain.response.SynchronizationResponse

@Keep
interface SynchronizeDelegate {
  fun synchronizeComplete(response: SynchronizationResponse)
}
