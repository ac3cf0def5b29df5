package com.sollavia.sdk.domain.response

import androidx.annotation.Keep
import com.sollavia.sdk.domain.response.error.AccessError

/**
 * Kept from shrinking and renaming so that callers see stable type names.
 */
@Keep
sealed class AccessResponse {
    /**
     * Both cases carry tapGo, so it can be read whatever the outcome.
     */
    @Keep data class Error(val error: AccessError, val tapGo: Boolean) : AccessResponse()
    @Keep data class Success(val params: Security?, val tapGo: Boolean, val status: AccessStatus) : AccessResponse()
}
