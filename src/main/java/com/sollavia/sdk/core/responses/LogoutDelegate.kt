/*
 * Callback, kept through shrinking, that reports logout completion with a RegisterResponse.
 */
package com.sollavia.sdk.core.responses

import androidx.annotation.Keep
import com.sollavia.sdk.domain.response.RegisterResponse

@Keep
interface LogoutDelegate {
  fun logoutDidComplete(response: RegisterResponse)
}
