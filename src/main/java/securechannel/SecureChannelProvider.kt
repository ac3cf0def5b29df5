package securechannel

import app.handshake.HandshakeState
import app.jalnoto.Lock2
import channelstate.SecureChannelStep
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.flow.Flow

/** Opens a secure channel with a lock [T], reporting each step. */
interface SecureChannelProvider<T> {
    fun establishChannel(deviceId: String, device: T): Flow<Result<SecureChannelStep>>

    /**
     * The same for a Unite lock during its handshake (AccessCodeSynchronizer): the steps go to
     * [channel] as handshake states, and the first failure is the result.
     */
    suspend fun establish(lock: Lock2, channel: SendChannel<Result<HandshakeState>>): Result<Unit>
}
