/*
 * Authenticates a lock device as a producer of handshake states. It reports Connecting, connects,
 * runs mutual authentication over the same channel and, on success, reports Disconnecting and
 * disconnects. Each stage runs only if the previous one succeeded, and the first error is carried
 * forward. On failure the device is disconnected again, and Disconnecting is sent followed by the
 * error. The channel is closed at the end in every case.
 */
package app.connect

import app.handshake.HandshakeState
import app.device.LockDevice
import auth.MutualAuthenticator
import errors.AppException
import kotlinx.coroutines.channels.ProducerScope
import logging.Logger2

/**
 * Methode zur mutual authentication des Devices
 */
suspend fun ProducerScope<Result<HandshakeState>>.mutualAuth(
device: LockDevice,
certVerifier: MutualAuthenticator
) {
    // Status
    channel.send(Result.success(HandshakeState.Connecting))
    val connectResult = device.connect()

    val authResult = if (connectResult.isSuccess) {
        Logger2.forest.info("Start mutual auth")
        certVerifier.authenticate(device, channel).also { result ->
            result.exceptionOrNull()?.let {
                Logger2.forest.error("Mutual auth failed, error: $it")
            }
        }
    } else {
        // A failed connect without an exception still becomes a failure, so authentication is
        // skipped.
        Result.failure(connectResult.exceptionOrNull() ?: AppException.fromMessage("No exception found"))
    }

    var result = if (authResult.isSuccess) {
        channel.send(Result.success(HandshakeState.Disconnecting))
        device.disconnect()
    } else {
        Result.failure(authResult.exceptionOrNull() ?: AppException.fromMessage("No exception found"))
    }

    // On failure disconnect once more; the original error is kept whatever that returns
    val firstError = result.exceptionOrNull()
    if (firstError != null) {
        device.disconnect()
        result = Result.failure(firstError)
    }

    val failure = result.exceptionOrNull()
    if (failure != null) {
        channel.send(Result.success(HandshakeState.Disconnecting))
        // Only the error's message is kept, wrapped in a new AppException.
        channel.send(Result.failure(AppException.fromMessage(failure.message ?: "")))
    }

    channel.close()
    close()
}
