/*
 * Enumerates push types, with FCM as the only constant; @Keep preserves it.
 */
package com.sollavia.sdk.domain

import androidx.annotation.Keep

@Keep
enum class PushType {
    FCM
}
