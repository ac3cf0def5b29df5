/*
 * Pairs a named characteristic UUID with the UUID of its service.
 */
package ble.uuid

import java.util.UUID

data class BleCharacteristic(
    val name: String,
    val characteristicUuid: UUID,
    val serviceUuid: UUID
)
