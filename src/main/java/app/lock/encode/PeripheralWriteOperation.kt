/*
 * Holds a BLE operation queue and write characteristic as a PeripheralOperation; commandBuilder is
 * a plain constructor parameter, not a property.
 */
package app.lock.encode

import app.ble.session.BleOperationQueue
import app.lock6.LockCommandBuilder
import ble.PeripheralOperation
import ble.uuid.BleCharacteristic

public class PeripheralWriteOperation(public val blePeripheral: BleOperationQueue, public val writeCharacteristic: BleCharacteristic, commandBuilder: LockCommandBuilder) : PeripheralOperation
