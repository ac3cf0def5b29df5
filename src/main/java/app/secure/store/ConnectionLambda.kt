/*
 * Reads and decrypts the reader's system-setting characteristic through the peripheral and returns
 * the untyped result.
 */
package app.secure.store

import app.ble.lock.SystemSettingReader
import app.ble.session.SecureBlePeripheral

internal suspend fun SecureBlePeripheral.connectionLambda(reader: SystemSettingReader): Any? =
    readDecryptedValue(reader.systemSettingCharacteristic)
