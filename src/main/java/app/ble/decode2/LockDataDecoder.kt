/*
 * Picks how raw lock bytes are decoded from the lock model. Four models each wrap the bytes in
 * their own system-setting type, UNITE wraps them in a FrameLayout2 frame, and any other spec
 * throws a general error. Every result is returned as a DecodedLockData.
 */
package app.ble.decode2

import app.ble.lock.FrameLayout2
import ble.auth.DecodedHaloFingerprintBleSystemSetting
import ble.auth.DecodedHaloKeypadBleSystemSetting
import ble.auth.DecodedHaloPrimarySystemSetting
import ble.auth.DecodedHaloTouchscreenBleSystemSetting
import com.assaabloy.smartdevicekit.shared.entities.locks.shares.LockModels
import com.assaabloy.smartdevicekit.shared.entities.locks.shares.LockSpec
import u3.GeneralError

data object LockDataDecoder {
    /**
     * Branches compare lockSpec by equality, and the first match wins.
     */
    fun decode(lockSpec: LockSpec, raw: ByteArray): DecodedLockData = when (lockSpec) {
        LockModels.AURA -> DecodedHaloPrimarySystemSetting(raw)
        LockModels.HALO_FINGERPRINT -> DecodedHaloFingerprintBleSystemSetting(raw)
        LockModels.HALO_KEYPAD -> DecodedHaloKeypadBleSystemSetting(raw)
        LockModels.HALO_TOUCHSCREEN -> DecodedHaloTouchscreenBleSystemSetting(raw)
        LockModels.UNITE -> FrameLayout2(raw)
        else -> throw GeneralError.otherError("Support Halo V2 only")
    }
}
