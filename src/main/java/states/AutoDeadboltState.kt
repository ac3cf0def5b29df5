package states

import com.assaabloy.smartdevicekit.shared.entities.locks.shares.systemstate.AutoDeadboltState as DeviceAutoDeadboltState

/**
 * The auto-deadbolt byte of a lock's status frame (byte 0) and the state that it reports. The
 * codes are this project's numbering, which the lock stand-in follows.
 */
enum class AutoDeadboltState(val code: UByte, val value: DeviceAutoDeadboltState) {
    LOCKED(0u, DeviceAutoDeadboltState.LOCKED),
    UNLOCKED(1u, DeviceAutoDeadboltState.UNLOCKED),
    LOCKING(2u, DeviceAutoDeadboltState.LOCKING),
    UNLOCKING(3u, DeviceAutoDeadboltState.UNLOCKING),
    UNKNOWN(0xFFu, DeviceAutoDeadboltState.UNKNOWN),
}
