/*
 * Holds the BLE operation queue, write characteristic and command builder as a CommandOperation,
 * declaring nothing beyond these three properties.
 */
package app.lock.encode

import app.ble.session.BleOperationQueue
import ble.CommandOperation
import ble.auth.CommandBuilder
import ble.uuid.BleCharacteristic

public class CommandWriteOperation(
    public val blePeripheral: BleOperationQueue,
    public val writeCharacteristic: BleCharacteristic,
    public val commandBuilder: CommandBuilder
) :
    CommandOperation
