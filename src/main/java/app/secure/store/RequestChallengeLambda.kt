/*
 * Sends the payload on the card channel's characteristics and turns the reply into a string
 * through a fresh challenge parser.
 */
package app.secure.store

import app.ble.lock.BleCardChannel
import app.ble.session.BleOperationQueue
import app.ble.session.transmit
import ble.auth.DeviceChallengeParser

internal suspend fun BleOperationQueue.requestChallengeLambda(session: BleCardChannel, payload: ByteArray): Result<String> =
    transmit(session.indicationCharacteristic, session.writeCharacteristic, payload, "BleOperation.RequestChallenge.name")
        .mapCatching { challenge ->
            with(DeviceChallengeParser()) {
                // The string is read from the parser's buffer after parsing, and any throw here
                // becomes a failed Result.
                parseChallenge(challenge)
                buffer.toString()
            }
        }
