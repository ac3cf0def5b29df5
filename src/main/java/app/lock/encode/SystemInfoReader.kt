package app.lock.encode

import app.ble.channel.ReadableBleChannel
import app.ble.session.BleOperationQueue
import app.rfid.flow.ReadLockDataCoroutine
import ble.uuid.BleCharacteristic
import com.assaabloy.smartdevicekit.shared.entities.locks.shares.a_2

class SystemInfoReader(
    val blePeripheral: BleOperationQueue,
    val systemInfoCharacteristic: BleCharacteristic,
    val model: a_2) : ReadableBleChannel {

    /**
     * The read runs through launchOperation with this reader passed to the job, and its result is
     * returned as is.
     */
    override suspend fun read(): Result<Any?> {
        return blePeripheral.launchOperation(ReadLockDataCoroutine(this))
    }
}
