package app.ble.lock

import app.ble.session.SecureBlePeripheral
import ble.uuid.BleCharacteristic

/** Holds the secure peripheral, target characteristic and builder of the Unite lock's LED setting commands (the lock's LED controller). */
class ConfigCommandSender(
    val blePeripheral: SecureBlePeripheral,
    val writeCharacteristic: BleCharacteristic,
    val commandBuilder: CommandBuilder,
)
