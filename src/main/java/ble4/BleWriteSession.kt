/*
 * Bundles the operation queue, the characteristic written to and the command builder behind
 * UniteBleHandler.
 */
package ble4

import app.ble.session.BleOperationQueue
import ble.auth.CommandBuilder
import ble.uuid.BleCharacteristic
import handler.UniteBleHandler

class BleWriteSession(
    val blePeripheral: BleOperationQueue,
    val writeCharacteristic: BleCharacteristic,
    val commandBuilder: CommandBuilder) : UniteBleHandler
