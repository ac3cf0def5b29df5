/*
 * RFID card kinds, each paired with a camelCase string in rawValue.
 */
package com.assaabloy.smartdevicekit.shared.entities.shares.rfid

enum class RFIDCardType(val rawValue: String) {
    RFID_ACCESS_CARD("rfidAccessCard"),
    RFID_BLOCK_LIST_CARD("rfidBlockListCard")
}
