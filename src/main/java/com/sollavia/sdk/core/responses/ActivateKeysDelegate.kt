package com.sollavia.sdk.core.responses

import androidx.annotation.Keep
import com.sollavia.sdk.domain.response.SollaviaResponse

/**
 * Kept through shrinking. Completion callback for key activation, carrying a SollaviaResponse.
 */
@Keep
interface ActivateKeysDelegate {
  fun activateKeysComplete(response: SollaviaResponse)
}
