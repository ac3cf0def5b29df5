/*
 * Holds what a LockConnection works through: the operation queue, write and event-log
 * characteristics, command builder and lock spec; the indication characteristic is only a
 * constructor parameter.
 */
package ble.auth

import app.ble.session.BleOperationQueue
import app.ble2.LockConnection
import ble.uuid.BleCharacteristic
import com.assaabloy.smartdevicekit.shared.entities.locks.shares.LockSpec

class BleLockConnection(
    val blePeripheral: BleOperationQueue,
    val writeCharacteristic: BleCharacteristic,
    indicationCharacteristic: BleCharacteristic,
    val commandBuilder: CommandBuilder,
    val model: LockSpec,
    val eventLogCharacteristic: BleCharacteristic,
) : LockConnection
