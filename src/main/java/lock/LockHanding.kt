package lock

import com.assaabloy.smartdevicekit.shared.entities.locks.shares.systemsetting.LockHanding as SettingLockHanding

/**
 * The lock-handing byte of a Halo system-setting frame (byte 13): which side the door's hinges are
 * on. The codes are this project's numbering, which the lock stand-in follows.
 */
enum class LockHanding(val value: Byte, val label: String) {
    NONE(0, "none"),
    LEFT(1, "left"),
    RIGHT(2, "right");

    fun toLockHanding(): SettingLockHanding = when (this) {
        NONE -> SettingLockHanding.NONE
        LEFT -> SettingLockHanding.LEFT
        RIGHT -> SettingLockHanding.RIGHT
    }
}
