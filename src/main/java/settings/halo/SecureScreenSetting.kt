package settings.halo

import com.assaabloy.smartdevicekit.shared.entities.locks.shares.systemsetting.LockHanding
import settings.SystemSetting

/**
 * The system settings of a Halo touchscreen lock, whose screen can be kept secure.
 */
data class SecureScreenSetting(
    val latchTigerTooth: Boolean,
    val lockTigerTooth: Boolean,
    val patternImplementationId: Int,
    val autoLockTime: Int,
    val lockHanding: LockHanding,
    val secureScreenEnabled: Boolean,
) : SystemSetting
