/*
 * Holds the BLE operation queue, write characteristic and command builder, and implements both
 * ResettableOperation and ActivityDeliveryPassBinding without declaring any members of its own.
 */
package app.lock.encode

import app.ble.session.BleOperationQueue
import ble.ResettableOperation
import app.settings.ActivityDeliveryPassBinding
import ble.auth.CommandBuilder
import ble.uuid.BleCharacteristic

public class ResetOperation(
    public val blePeripheral: BleOperationQueue,
    public val writeCharacteristic: BleCharacteristic,
    public val commandBuilder: CommandBuilder
) :
    ResettableOperation, ActivityDeliveryPassBinding
