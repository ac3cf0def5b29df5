/*
 * Holds the BLE characteristic descriptors used to reach the lock. Each one pairs a display name
 * with a characteristic UUID under the single lock service UUID kept in the private companion. The
 * instance carries only these fixed values, so every instance yields equal UUIDs. UUID.fromString
 * parses each string when the instance is built and throws IllegalArgumentException if a string is
 * malformed, so a typo in any entry fails construction of the whole object.
 */
package ble.auth

import java.util.UUID
import ble.uuid.BleCharacteristic

/**
 * The lock's GATT table. The UUIDs are this project's own (no file gives them): one lock service,
 * 8d1a0000-4c4f-434b-8000-00805f9b34fb, and its characteristics numbered in the order below; a lock
 * stand-in follows them.
 */
class GattCharacteristics{

    /**
     * Every characteristic is built with the same serviceUuid, so the service UUID must match the
     * characteristic UUIDs' base for lookups to agree.
     */
    val systemInfo: BleCharacteristic = BleCharacteristic(
        name = "SystemInfo",
        characteristicUuid = UUID.fromString("8d1a0001-4c4f-434b-8000-00805f9b34fb"),
        serviceUuid = UUID.fromString(LOCK_SERVICE)
    )


    val systemState: BleCharacteristic = BleCharacteristic(
        name = "SystemState",
        characteristicUuid = UUID.fromString("8d1a0002-4c4f-434b-8000-00805f9b34fb"),
        serviceUuid = UUID.fromString(LOCK_SERVICE),
    )


    val systemSetting: BleCharacteristic = BleCharacteristic(
        name = "SystemSetting",
        characteristicUuid = UUID.fromString("8d1a0003-4c4f-434b-8000-00805f9b34fb"),
        serviceUuid = UUID.fromString(LOCK_SERVICE),
    )

    val accessCode: BleCharacteristic = BleCharacteristic(
        name = "AccessCode",
        characteristicUuid = UUID.fromString("8d1a0004-4c4f-434b-8000-00805f9b34fb"),
        serviceUuid = UUID.fromString(LOCK_SERVICE),
    )

    val eventLog: BleCharacteristic = BleCharacteristic(
        name = "EventLog",
        characteristicUuid = UUID.fromString("8d1a0005-4c4f-434b-8000-00805f9b34fb"),
        serviceUuid = UUID.fromString(LOCK_SERVICE)
    )

    val commandTx: BleCharacteristic = BleCharacteristic(
        name = "CommandTx",
        characteristicUuid = UUID.fromString("8d1a0006-4c4f-434b-8000-00805f9b34fb"),
        serviceUuid = UUID.fromString(LOCK_SERVICE)
    )

    val identify: BleCharacteristic = BleCharacteristic (
        name = "Identify",
        characteristicUuid = UUID.fromString("8d1a0007-4c4f-434b-8000-00805f9b34fb"),
        serviceUuid = UUID.fromString(LOCK_SERVICE)
    )
    val authentication: BleCharacteristic = BleCharacteristic (
        name = "Authentication",
        characteristicUuid = UUID.fromString("8d1a0008-4c4f-434b-8000-00805f9b34fb"),
        serviceUuid = UUID.fromString(LOCK_SERVICE)
    )

    val commissionInfo: BleCharacteristic = BleCharacteristic(
        name = "CommissionInfo",
        characteristicUuid = UUID.fromString("8d1a0009-4c4f-434b-8000-00805f9b34fb"),
        serviceUuid = UUID.fromString(LOCK_SERVICE)
    )

    val bondedMobileDeviceList: BleCharacteristic = BleCharacteristic(
        name = "BondedMobileDeviceList",
        characteristicUuid = UUID.fromString("8d1a000a-4c4f-434b-8000-00805f9b34fb"),
        serviceUuid = UUID.fromString(LOCK_SERVICE)
    )

    val advertiseSettings: BleCharacteristic = BleCharacteristic(
        name = "AdvertiseSettings",
        characteristicUuid = UUID.fromString("8d1a000b-4c4f-434b-8000-00805f9b34fb"),
        serviceUuid = UUID.fromString(LOCK_SERVICE),
    )

    /**
     * Private, so the service UUID string is reachable from outside only through each
     * characteristic's serviceUuid.
     */
    private companion object {
        // All eleven characteristics share this service; changing it moves all of them at once.
        const val LOCK_SERVICE = "8d1a0000-4c4f-434b-8000-00805f9b34fb"
    }
}
