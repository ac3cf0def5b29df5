/*
 * Sends the app's authentication calls to whatever channel the supplier returns at call time, and
 * picks the operation by that channel's runtime type.
 */
package app.cache

import app.ble.BleChannel
import app.ble.lock.LockSession
import app.holder.noChannel
import app.holder.orUnit
import auth.AuthenStateController
import operation.AuthenticationOperation

/** Sets the app as authenticated on the lock, over the lock's channel. */
class CacheFlusher(private val channel: () -> BleChannel?) : AuthenStateController, storage.CacheFlusher {
    /**
     * The first matching branch wins, so a channel with both operations runs checkAuthenState;
     * either success value is dropped to Unit.
     */
    override suspend fun setAsAuthenticated(): Result<Unit> =
        when (val lock = channel()) {
            is AuthenticationOperation -> lock.checkAuthenState().map { }
            is ble.operation.AuthenticationOperation -> lock.authenticate().map { }
            else -> noChannel("setAsAuthenticated")
        }

    /**
     * Only a LockSession channel is asked; null or any other channel falls back to noChannel.
     */
    override suspend fun authenticate(): Result<Any> =
        (channel() as? LockSession)?.getAuthenState()?.orUnit() ?: noChannel("authenticate")
}
