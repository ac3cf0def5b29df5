package app.security

import app.handshake.HandshakeState
import app.notification.LockIdentity
import kotlinx.coroutines.flow.Flow

/**
 * A lock model's pairing (the kit's pairing handler): the handshake's states, then the end of the
 * flow; a failed step is the flow's last value.
 */
interface LockHandshake {
    suspend fun pair(device: LockIdentity, isActivation: Boolean): Flow<Result<HandshakeState>>

    suspend fun pairAndEnableLatch(device: LockIdentity, isActivation: Boolean): Flow<Result<HandshakeState>>
}
