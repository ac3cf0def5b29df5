package ble.auth

import java.util.UUID
import ble.uuid.BleCharacteristic

class GattCharacteristics{

    val systemInfo: BleCharacteristic = BleCharacteristic(
        name = "SystemInfo",
        characteristicUuid = UUID.fromString(""),
        serviceUuid = UUID.fromString("")
    )


    val systemState: BleCharacteristic = BleCharacteristic(
        name = "SystemState",
        characteristicUuid = UUID.fromString(""),
        serviceUuid = UUID.fromString(""),
    )


    val systemSetting: BleCharacteristic = BleCharacteristic(
        name = "SystemSetting",
        characteristicUuid = UUID.fromString(""),
        serviceUuid = UUID.fromString(""),
    )

    val accessCode: BleCharacteristic = BleCharacteristic(
        name = "AccessCode",
        characteristicUuid = UUID.fromString(""),
        serviceUuid = UUID.fromString(""),
    )

    val eventLog: BleCharacteristic = BleCharacteristic(
        name = "EventLog",
        characteristicUuid = UUID.fromString(""),
        serviceUuid = UUID.fromString("")
    )

    val commandTx: BleCharacteristic = BleCharacteristic(
        name = "CommandTx",
        characteristicUuid = UUID.fromString(""),
        serviceUuid = UUID.fromString("")
    )

    val identify: BleCharacteristic = BleCharacteristic (
        name = "Identify",
        characteristicUuid = UUID.fromString(""),
        serviceUuid = UUID.fromString("")
    )
    val authentication: BleCharacteristic = BleCharacteristic (
        name = "Authentication",
        characteristicUuid = UUID.fromString(""),
        serviceUuid = UUID.fromString("")
    )

    val commissionInfo: BleCharacteristic = BleCharacteristic(
        name = "CommissionInfo",
        characteristicUuid = UUID.fromString(""),
        serviceUuid = UUID.fromString("")
    )

    val bondedMobileDeviceList: BleCharacteristic = BleCharacteristic(
        name = "BondedMobileDeviceList",
        characteristicUuid = UUID.fromString(""),
        serviceUuid = UUID.fromString("")
    )

    val advertiseSettings: BleCharacteristic = BleCharacteristic(
        name = "AdvertiseSettings",
        characteristicUuid = UUID.fromString(""),
        serviceUuid = UUID.fromString(""),
    )
}
