/*
 * Builds an encrypted fixed command from the session's builder and sends it to the peripheral's
 * write characteristic.
 */
package app.secure.store

import app.ble.lock.BleCommandSender
import app.ble.session.SecureBlePeripheral

internal fun buildLockStateCommand(session: BleCommandSender): ByteArray = session.builder.run {
    // The payload is always the bytes 3, 1, 5, encrypted for the device id.
    encryptor.encrypt(
        session.connection.device.id,
        byteArrayOf(3, 1) + byteArrayOf(5),
    )
}

internal suspend fun SecureBlePeripheral.changeLockStateLambda(session: BleCommandSender): Any? =
    sendEncryptedCommand({ buildLockStateCommand(session) }, writeCharacteristic)
