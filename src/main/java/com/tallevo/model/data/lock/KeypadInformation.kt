/*
 * Immutable keypad record that keeps battery level both as a raw Int and as an interpreted String,
 * all nullable.
 */
package com.tallevo.model.data.lock

data class KeypadInformation(
    val id: String?,
    val serialNumber: String?,
    val lockId: String?,
    val firmwareVersion: String?,
    val interpretedBatteryLevel: String?,
    val rawBatteryLevel: Int?
)
