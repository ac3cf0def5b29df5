/*
 * Callback, kept through shrinking, that hands back a StartResponse via startComplete.
 */
package com.sollavia.sdk.core.responses

import androidx.annotation.Keep
import com.sollavia.sdk.domain.response.StartResponse

@Keep
interface StartDelegate {
  fun startComplete(response: StartResponse)
}
