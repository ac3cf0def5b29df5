package app.connect

import app.accesscode.AccessCodeSynchronizer
import app.handshake.HandshakeState
import app.jalnoto.UniteDevice
import logging.Logger2
import kotlinx.coroutines.channels.ProducerScope

/**
 * Top-level connect-side flow. Sends [HandshakeState.Connecting], connects the device while
 * running [PairingLatchFlow], reports a connect failure, then closes the channel and the scope.
 */
internal class PairingConnectFlow(
    private val device: UniteDevice,
    private val mutualAuthEnabled: Boolean,
    private val pairingClient: AccessCodeSynchronizer,
    private val enableLatch: Boolean = true,
) {
    suspend operator fun ProducerScope<Result<HandshakeState>>.invoke() {
        // ConnectingState is always the first message on the channel.
        channel.send(Result.success(HandshakeState.Connecting))
        // The latch flow runs as the connect callback and shares this scope, so its states and
        // errors go to the same channel.
        device.connect(
            if (enableLatch) PairingLatchFlow(mutualAuthEnabled, pairingClient, device, this)::invoke
            else PairingSecureChannelFlow(mutualAuthEnabled, pairingClient, device, this)::invoke
        ).onFailure { error ->
            Logger2.e("Failed to connect, error: $error")
            // Only a failure of connect itself is sent here. The latch flow reports its own
            // failures.
            channel.send(Result.failure(error))
        }
        // The channel is closed on every path, after all sends. Nothing can send on it afterwards.
        channel.close()
        this.close()
    }
}
