/*
 * Sends the payload on the card channel's characteristics and turns the response into a string
 * through a fresh signature builder, and mapCatching makes any thrown exception a failure.
 */
package app.secure.store

import app.ble.lock.BleCardChannel
import app.ble.session.BleOperationQueue
import app.ble.session.transmit
import ble.auth.DeviceSignatureBuilder

internal suspend fun BleOperationQueue.sendChallengeLambda(session: BleCardChannel, payload: ByteArray): Result<String> =
    transmit(session.indicationCharacteristic, session.writeCharacteristic, payload, "BleOperation.SendChallenge.name")
        .mapCatching { response ->
            DeviceSignatureBuilder().apply { appendSignature(response) }.signatureBuilder.toString()
        }
