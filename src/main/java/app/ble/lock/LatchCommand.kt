package app.ble.lock

import app.ble.session.SecureBlePeripheral

/**
 * The latch command of a Unite lock (BleCommandSender): the bytes 3, 1, 5 encrypted for the lock's
 * secure channel and written to the peripheral's write characteristic.
 */
internal suspend fun SecureBlePeripheral.sendCommand(builder: CommandBuilder): Result<Unit> =
    sendEncryptedCommand({ builder.encryptor.encrypt(peripheral.id, byteArrayOf(3, 1) + byteArrayOf(5)) }, writeCharacteristic)
