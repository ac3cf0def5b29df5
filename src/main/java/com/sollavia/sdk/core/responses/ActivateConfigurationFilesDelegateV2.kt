/*
 * Callback, with type and method both kept through shrinking, that delivers a SollaviaResponse for
 * configuration file activation.
 */
package com.sollavia.sdk.core.responses

import androidx.annotation.Keep
import com.sollavia.sdk.domain.response.SollaviaResponse

@Keep
interface ActivateConfigurationFilesDelegateV2 {
  @Keep
  fun activateConfigurationFilesComplete(response: SollaviaResponse)
}
