/*
 * Writes the payload over the sender's write channel, merges indications with a fresh merger, and
 * parses the reply into a new certificate parser.
 */
package app.secure.store

import app.ble.lock.IndicationMerger
import app.ble.session.BleOperationQueue
import app.ble.session.transmit
import certificate.DeviceCertParser
import app.ble.lock.WriteCommandSender

internal suspend fun BleOperationQueue.requestCertificateLambda(sender: WriteCommandSender, payload: ByteArray): Result<DeviceCertParser> {
    val indicationMerger = IndicationMerger()
    // Unlike mapCatching, map lets an exception thrown while parsing escape instead of turning it
    // into a failure.
    return transmit(this, sender.writeChannel, sender.indicationChannel, payload, "BleOperation.RequestCertificate.name", indicationMerger)
        .map { certificates -> DeviceCertParser().apply { parseCertificates(certificates) } }
}
