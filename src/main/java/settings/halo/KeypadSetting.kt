package settings.halo

import com.assaabloy.smartdevicekit.shared.entities.locks.shares.systemsetting.LockHanding
import settings.SystemSetting

/**
 * The system settings of a Halo keypad lock.
 */
data class KeypadSetting(
    val latchTigerTooth: Boolean,
    val lockTigerTooth: Boolean,
    val autoLockTime: Int,
    val patternImplementationId: Int,
    val lockHanding: LockHanding,
) : SystemSetting
