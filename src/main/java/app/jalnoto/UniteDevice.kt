package app.jalnoto

/** A Unite lock being paired (`DeviceSession`): it runs the pairing steps while connected, then pairs with its access code. */
interface UniteDevice : Lock2 {
    /** Connects, runs [whileConnected], and disconnects. */
    suspend fun connect(whileConnected: suspend () -> Unit): Result<Unit>

    suspend fun pairUsingAccessCode(mutualAuthEnabled: Boolean): Result<Unit>
}
