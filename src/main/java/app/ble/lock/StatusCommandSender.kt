package app.ble.lock

import app.ble.session.SecureBlePeripheral
import ble.uuid.BleCharacteristic

/** Holds the secure peripheral, target characteristic and builder of the Unite lock's auto-lock time commands (the lock's auto-lock time controller). */
class StatusCommandSender(
    val blePeripheral: SecureBlePeripheral,
    val writeCharacteristic: BleCharacteristic,
    val commandBuilder: CommandBuilder,
)
