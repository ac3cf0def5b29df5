/*
 * Lock positions, each carrying the protocol LockState it matches. valueOf parses a status string
 * into one of them and keeps any unmatched text in Unknown.
 */
package com.tallevo.model.supporting.position

import com.tallevo.ble2.proto.LockState

sealed class LockPosition(
    val lockState: LockState,
) : MechanismPosition() {
    object Locked : LockPosition(LockState.Locked)
    /**
     * Unlike the other cases this is a data class, so two Unknowns are equal only when their
     * received text matches.
     */
    data class Unknown(val received: String?) : LockPosition(LockState.UNKNOWN) {
        override fun toString(): String {
            return "${super.toString()}(recv=$received)"
        }
    }

    /**
     * Shares LockState.UNKNOWN with Unknown, so lockState alone can't tell the two apart.
     */
    object Connecting : LockPosition(LockState.UNKNOWN)
    object Unlocked : LockPosition(LockState.Unlocked)
    object NeedsCalibration : LockPosition(LockState.NeedsCalibration)
    object Unlatching : LockPosition(LockState.Unlatching)
    object Locking : LockPosition(LockState.Locking)
    object MasterCodeNotSet : LockPosition(LockState.MasterCodeNotSet)
    object Unlatched : LockPosition(LockState.Unlatched)
    object Unlocking : LockPosition(LockState.Unlocking)

    companion object {
        fun valueOf(string: String?): LockPosition {
            // Lowercasing makes matching case-insensitive, e.g. "LOCKED" gives Locked, and "init"
            // maps to NeedsCalibration.
            return when (string?.lowercase()) {
                "locking" -> Locking
                "locked" -> Locked
                "unlocking" -> Unlocking
                "unlocked" -> Unlocked
                "init" -> NeedsCalibration
                "unlatching" -> Unlatching
                "unlatched" -> Unlatched
                "master code not set" -> MasterCodeNotSet
                "connecting" -> Connecting

                // A non-null unmatched string is kept in its original casing, not lowercased.
                null -> Unknown(null)
                else -> Unknown(string)
            }
        }
    }
}
