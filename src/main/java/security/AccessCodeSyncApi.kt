package security

import app.handshake.HandshakeState
import kotlinx.coroutines.flow.Flow

/** Brings a lock of type [L] its access code over an authenticated secure channel, as handshake steps. */
interface AccessCodeSyncApi<L> {
    suspend fun observeAccessCodes(lock: L, reconnect: Boolean): Flow<Result<HandshakeState>>

    suspend fun observeRemoteAccessCodes(lock: L, reconnect: Boolean): Flow<Result<HandshakeState>>
}
