/*
 * Names three connection kinds, None, HCE and BLE, as plain constants without extra data.
 */
package com.oblevex.justinmobile.obscured

enum class ConnectionType2 {
    None,
    HCE,
    BLE
}
