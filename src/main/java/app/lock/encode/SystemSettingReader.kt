package app.lock.encode

import app.ble.channel.WritableBleChannel
import app.ble.session.BleOperationQueue
import app.rfid.flow.CardDecodeLambda
import ble.uuid.BleCharacteristic
import com.assaabloy.smartdevicekit.shared.entities.locks.shares.LockSpec

public class SystemSettingReader(
    public val blePeripheral: BleOperationQueue,
    public val systemSettingCharacteristic: BleCharacteristic,
    public val model: LockSpec
) : WritableBleChannel {
    /**
     * The work goes to the peripheral queue with this reader attached, and failures come back
     * inside Result.
     */
    override suspend fun readSystemSetting(): Result<SystemSetting> {
        return blePeripheral.launchOperation(CardDecodeLambda(this))
    }

}
