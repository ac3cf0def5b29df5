/*
 * Callback, kept through code shrinking, that returns an AddKeyResponse via addKeyComplete.
 */
package com.sollavia.sdk.core.responses

import androidx.annotation.Keep
import com.sollavia.sdk.domain.response.AddKeyResponse

@Keep
interface AddKeyDelegate {
  fun addKeyComplete(response: AddKeyResponse)
}
