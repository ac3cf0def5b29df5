package settings.halo

import com.assaabloy.smartdevicekit.shared.entities.locks.shares.systemsetting.LockHanding
import settings.SystemSetting

/**
 * The system settings of a Halo fingerprint lock, which can lock on a double tap.
 */
data class DoubleTapToLockSetting(
    val latchTigerTooth: Boolean,
    val lockTigerTooth: Boolean,
    val patternImplementationId: Int,
    val autoLockTime: Int,
    val lockHanding: LockHanding,
    val doubleTapToLockEnabled: Boolean,
) : SystemSetting
