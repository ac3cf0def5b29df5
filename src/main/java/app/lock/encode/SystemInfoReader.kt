/*
 * Reads the lock's system information over BLE by running a ReadLockDataCoroutine for this reader
 * inside the peripheral's launchOperation and returning that operation's result.
 */
package app.lock.encode

import system.SystemInfoReadable
import app.ble.session.BleOperationQueue
import app.rfid.flow.ReadLockDataCoroutine
import ble.uuid.BleCharacteristic
import com.assaabloy.smartdevicekit.shared.entities.locks.shares.LockSpec

class SystemInfoReader(
    val blePeripheral: BleOperationQueue,
    val systemInfoCharacteristic: BleCharacteristic,
    val model: LockSpec) : SystemInfoReadable {

    override suspend fun readSystemInfo(): Result<Any?> {
        return blePeripheral.launchOperation { blePeripheral.ReadLockDataCoroutine(this@SystemInfoReader) }
    }
}
