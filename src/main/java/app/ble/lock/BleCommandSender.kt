package app.ble.lock

import command.CommandSender
import ble.uuid.BleCharacteristic
import app.ble.session.SecureBlePeripheral

/**
 * BLE command sender implementation.
 * The write characteristic is accepted but not kept.
 */
class BleCommandSender(
    private val blePeripheral: SecureBlePeripheral,
    writeCharacteristic: BleCharacteristic,
    private val commandBuilder: CommandBuilder
) : CommandSender {

    /**
     * The send runs inside the peripheral's executeLambda; the write characteristic given to the
     * constructor is never used here.
     */
    override suspend fun sendCommand(): Result<Unit> =
        blePeripheral.executeLambda {
            blePeripheral.sendCommand(commandBuilder)
        }
}
