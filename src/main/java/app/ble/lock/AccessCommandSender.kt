package app.ble.lock

import app.ble.session.BleOperationQueue
import ble.auth.CommandBuilder
import ble.uuid.BleCharacteristic
import control.SecureModeController

/** Holds the queue, target characteristic and builder of a lock's secure mode commands (the lock channel's secure mode controller). */
class AccessCommandSender(
    val blePeripheral: BleOperationQueue,
    val writeCharacteristic: BleCharacteristic,
    val commandBuilder: CommandBuilder,
) : SecureModeController
