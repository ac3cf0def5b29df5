/*
 * Holds the BLE operation queue, write characteristic and command builder as a
 * ReleasableOperation, declaring nothing beyond these three properties.
 */
package app.lock.encode

import app.ble.session.BleOperationQueue
import ble.ReleasableOperation
import ble.auth.CommandBuilder
import ble.uuid.BleCharacteristic

public class ReleaseOperation(
    public val blePeripheral: BleOperationQueue,
    public val writeCharacteristic: BleCharacteristic,
    public val commandBuilder: CommandBuilder
) :
    ReleasableOperation
