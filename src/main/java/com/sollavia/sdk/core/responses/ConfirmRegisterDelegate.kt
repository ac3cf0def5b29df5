/*
 * Callback, kept through shrinking, that receives the RegisterResponse for register confirmation.
 */
package com.sollavia.sdk.core.responses

import androidx.annotation.Keep
import com.sollavia.sdk.domain.response.RegisterResponse

@Keep
interface ConfirmRegisterDelegate {
  fun confirmRegisterComplete(response: RegisterResponse)
}
