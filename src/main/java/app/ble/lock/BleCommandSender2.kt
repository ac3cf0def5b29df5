/*
 * Implements CommandSender over a SecureBlePeripheral and a CommandBuilder, and declares no
 * members beyond its constructor.
 */
package app.ble.lock

import app.ble.session.SecureBlePeripheral
import ble.CommandSender
import ble.uuid.BleCharacteristic

class BleCommandSender2(
    private val blePeripheral: SecureBlePeripheral,
    writeCharacteristic: BleCharacteristic,
    private val commandBuilder: CommandBuilder,
) : CommandSender
