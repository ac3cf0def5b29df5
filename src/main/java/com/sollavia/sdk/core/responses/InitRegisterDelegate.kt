/*
 * Callback, kept through shrinking, that receives a RegisterResponse via initRegisterComplete.
 */
package com.sollavia.sdk.core.responses

import androidx.annotation.Keep
import com.sollavia.sdk.domain.response.RegisterResponse

@Keep
interface InitRegisterDelegate {
  fun initRegisterComplete(response: RegisterResponse)
}
