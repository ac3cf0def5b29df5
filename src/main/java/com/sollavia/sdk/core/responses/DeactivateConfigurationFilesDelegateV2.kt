/*
 * Callback, with type and method both kept through shrinking, that delivers a SollaviaResponse for
 * configuration file deactivation.
 */
package com.sollavia.sdk.core.responses

import androidx.annotation.Keep
import com.sollavia.sdk.domain.response.SollaviaResponse

@Keep
interface DeactivateConfigurationFilesDelegateV2 {
  @Keep
  fun deactivateConfigurationFilesComplete(response: SollaviaResponse)
}
