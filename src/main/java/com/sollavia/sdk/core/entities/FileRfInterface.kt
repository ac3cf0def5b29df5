/*
 * Radio interfaces a file can report, with UNKNOWN when none is given.
 */
package com.sollavia.sdk.core.entities

import androidx.annotation.Keep

@Keep
enum class FileRfInterface {
    BLE_PERIPHERAL, NFC_HCE, BLE_CENTRAL, UNKNOWN
}
