/*
 * Holds the BLE operation queue, write characteristic and command builder as a ReadableOperation,
 * adding no members of its own.
 */
package app.lock.encode

import app.ble.session.BleOperationQueue
import ble.ReadableOperation
import ble.auth.CommandBuilder
import ble.uuid.BleCharacteristic

public class ReadOperation(
    public val blePeripheral: BleOperationQueue,
    public val writeCharacteristic: BleCharacteristic,
    public val commandBuilder: CommandBuilder
) :
    ReadableOperation
