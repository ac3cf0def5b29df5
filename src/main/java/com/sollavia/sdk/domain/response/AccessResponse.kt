package com.sollavia.sdk.domain.response

import androidx.annotation.Keep
import com.sollavia.sdk.domain.response.error.AccessError

/**
 * Kept from shrinking and renaming so that callers see stable type names.
 */
@Keep
sealed class AccessResponse {
    /**
     * Both cases carry keysActivated, so it can be read whatever the outcome.
     */
    @Keep data class Error(val error: AccessError, val keysActivated: Boolean) : AccessResponse()
    @Keep data class Success(val security: Security?, val keysActivated: Boolean, val status: AccessStatus) : AccessResponse()
}
