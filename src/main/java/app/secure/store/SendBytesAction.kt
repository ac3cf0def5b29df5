package app.secure.store

import app.ble.lock.CloudCertSender
import app.ble.session.PeripheralChannel

/**
 * CloudCertSender's certificate transfer in the queue's turn: the whole certificate, chunk by chunk,
 * the last chunk answered by the lock's authentication result.
 */
class SendBytesAction(
    private val sender: CloudCertSender,
    private val bytes: ByteArray,
) : suspend (PeripheralChannel) -> Result<Any> {
    override suspend fun invoke(channel: PeripheralChannel): Result<Any> = sender.sendCloudCert(bytes.size, bytes)
}
