package lorneno.lockdetails

import app.callback.Action

/**
 * Lock details events.
 */
sealed interface LockDetailsEvent : Action {

    /**
     * Sets the lock's name and battery level.
     */
    data class SetLockInfo(
        val lockName: String,
        val batteryLevel: Int
    ) : LockDetailsEvent
}
