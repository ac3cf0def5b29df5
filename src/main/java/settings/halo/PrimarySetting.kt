package settings.halo

import settings.SystemSetting

/**
 * The system settings that every Halo-family lock reports.
 */
data class PrimarySetting(
    val latchTigerTooth: Boolean,
    val lockTigerTooth: Boolean,
    val autoLockTime: Int,
    val patternImplementationId: Int,
) : SystemSetting
