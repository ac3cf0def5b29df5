/*
 * Implements CommandWriter over a BLE peripheral and a command builder, and adds no members beyond
 * its constructor.
 */
package app.ble.lock

import ble.uuid.BleCharacteristic
import device.CommandWriter
import app.ble.session.SecureBlePeripheral

class BleCommandWriter(
    private val blePeripheral: SecureBlePeripheral,
    writeCharacteristic: BleCharacteristic,
    private val commandBuilder: CommandBuilder
): CommandWriter {
}
