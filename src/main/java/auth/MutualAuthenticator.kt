package auth

import app.device.LockDevice
import app.handshake.HandshakeState
import kotlinx.coroutines.channels.SendChannel

/** Runs the mutual authentication with a connected lock, reporting its states to [channel]. */
interface MutualAuthenticator {
    suspend fun authenticate(device: LockDevice, channel: SendChannel<Result<HandshakeState>>): Result<Unit>
}
