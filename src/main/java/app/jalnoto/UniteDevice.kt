package app.jalnoto

import app.notification.LockIdentity

/** A Unite device being paired: it runs the pairing steps while connected, then pairs with its access code. */
interface UniteDevice : LockIdentity {
    /** Connects, runs [whileConnected], and disconnects. */
    suspend fun connect(whileConnected: suspend () -> Unit): Result<Unit>

    suspend fun pairUsingAccessCode(mutualAuthEnabled: Boolean): Result<Unit>
}
