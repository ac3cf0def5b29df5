/*
 * Reads and decrypts the reader's system-state characteristic through the peripheral and returns
 * the untyped result.
 */
package app.secure.store

import app.ble.lock.SystemStateReader
import app.ble.session.SecureBlePeripheral

internal suspend fun SecureBlePeripheral.readAttributeLambda(reader: SystemStateReader): Any? =
    readDecryptedValue(reader.systemStateCharacteristic)
