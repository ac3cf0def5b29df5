/*
 * Enumerates confirmation channels; @Keep preserves the constant names under shrinking.
 */
package com.sollavia.sdk.domain

import androidx.annotation.Keep

@Keep
enum class ConfirmMethod {
    SMS, EMAIL, CUSTOM
}
