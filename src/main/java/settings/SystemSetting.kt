package settings

/**
 * A lock's system settings (tiger-tooth latches, auto-lock time, handing...), as its decoder reads
 * them from the lock's system-setting frame.
 */
interface SystemSetting
