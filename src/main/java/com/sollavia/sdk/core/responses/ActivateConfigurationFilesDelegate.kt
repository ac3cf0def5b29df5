/*
 * Callback whose type and method are both kept through shrinking. It delivers a SollaviaResponse
 * for activating all configuration files.
 */
package com.sollavia.sdk.core.responses

import androidx.annotation.Keep
import annotations.AccountUserState
import com.sollavia.sdk.domain.response.SollaviaResponse

@Keep
@AccountUserState
interface ActivateConfigurationFilesDelegate {
  @Keep
  fun activateAllConfigurationFilesComplete(response: SollaviaResponse)
}
