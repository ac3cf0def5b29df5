/*
 * Names security flags carried by AccessResponse.Success, whose field may be null.
 */
package com.sollavia.sdk.domain.response

import androidx.annotation.Keep

@Keep
enum class Security {
    OFFLINE_WARNING,
    OFFLINE_BLOCK,
    REACTIVATE_KEYS
}
