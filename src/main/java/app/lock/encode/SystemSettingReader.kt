/*
 * Reads a lock's system setting by submitting cardDecodeLambda, given the queue and this reader,
 * to the BLE operation queue. The Result from launchOperation is returned unchanged, so any queue
 * or decoding failure arrives as a failed Result.
 */
package app.lock.encode

import systemsetting.SystemSettingController
import app.ble.session.BleOperationQueue
import app.rfid.flow.cardDecodeLambda
import ble.uuid.BleCharacteristic
import com.assaabloy.smartdevicekit.shared.entities.locks.shares.LockSpec

public class SystemSettingReader(
    public val blePeripheral: BleOperationQueue,
    public val systemSettingCharacteristic: BleCharacteristic,
    public val model: LockSpec
) : SystemSettingController {
    override suspend fun readSystemSetting(): Result<Any?> {
        return blePeripheral.launchOperation { cardDecodeLambda(blePeripheral, this@SystemSettingReader) }
    }

}
