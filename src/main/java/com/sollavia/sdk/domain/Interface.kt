/*
 * Enumerates the BLE and NFC HCE interfaces; @Keep preserves the names.
 */
package com.sollavia.sdk.domain

import androidx.annotation.Keep

@Keep
enum class Interface {
    BLE, NFC_HCE
}
