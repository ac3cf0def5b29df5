/*
 * Auto-deadbolt positions, including in-progress locking and unlocking, plus UNKNOWN.
 */
package com.assaabloy.smartdevicekit.shared.entities.locks.shares.systemstate

enum class AutoDeadboltState {
    LOCKED,
    UNLOCKED,
    LOCKING,
    UNLOCKING,
    UNKNOWN,
}
