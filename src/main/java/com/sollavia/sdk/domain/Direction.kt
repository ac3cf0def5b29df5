/*
 * Enumerates input, output or no direction; @Keep preserves the names.
 */
package com.sollavia.sdk.domain

import androidx.annotation.Keep

@Keep
enum class Direction {
    INPUT, OUTPUT, NONE
}
