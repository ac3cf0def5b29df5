/*
 * Drives a whole mutual authentication session inside a producer: it reports connecting, connects
 * the client, lets the peer authenticate while publishing states, then disconnects. States and any
 * final error go out on the producer's channel, which is closed at the end whether the session
 * succeeded or failed.
 */
package app.connect

import app.handshake.HandshakeState
import featureflag.FeatureFlagPanelUiEvent
import client.DeviceClient
import u3.GeneralError
import kotlinx.coroutines.channels.ProducerScope
import logging.Logger

internal suspend fun ProducerScope<Result<HandshakeState>>.mutualAuth(
    authService: DeviceClient,
    peer: FeatureFlagPanelUiEvent,
) {
    channel.send(Result.success(HandshakeState.ConnectingState))
    val connected = authService.connect()
    val authenticated = if (connected.isSuccess) {
        Logger.info("Start mutual auth")
        peer.authenticate(authService, channel).onFailure { t ->
            Logger.error("Mutual auth failed, error: $t")
        }
    } else {
        Result.failure(connected.exceptionOrNull() ?: GeneralError.create("No exception found"))
    }
    // On success the disconnect result becomes the outcome, so a failed disconnect still counts as
    // a failed session.
    val outcome = if (authenticated.isSuccess) {
        channel.send(Result.success(HandshakeState.DisconnectingState))
        authService.disconnect()
    } else {
        Result.failure(authenticated.exceptionOrNull() ?: GeneralError.create("No exception found"))
    }
    val failure = outcome.exceptionOrNull()
    if (failure != null) {
        // Disconnect after a failure; whatever that returns, the original failure is kept, so
        // the disconnect does not hide the error that caused it.
        authService.disconnect()
    }
    val error = outcome.exceptionOrNull()
    if (error != null) {
        channel.send(Result.success(HandshakeState.DisconnectingState))
        // The error is rebuilt from its message alone; a null message gives an empty one.
        channel.send(Result.failure(GeneralError.create(error.message ?: "")))
    }
    channel.close()
    close()
}
