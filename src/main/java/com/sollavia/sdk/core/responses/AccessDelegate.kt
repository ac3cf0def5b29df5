/*
 * Callback, kept through code shrinking, that hands back an AccessResponse via accessComplete.
 */
package com.sollavia.sdk.core.responses

import androidx.annotation.Keep
import com.sollavia.sdk.domain.response.AccessResponse

@Keep
interface AccessDelegate {
  fun accessComplete(response: AccessResponse)
}
