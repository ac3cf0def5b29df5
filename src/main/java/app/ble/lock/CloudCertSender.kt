/*
 * Sends a certificate to the peripheral in consecutive 241-byte pieces. Each piece is framed as
 * command byte 107, a length byte, and a payload made of the total size, the count of bytes still
 * to follow, and the piece itself. sendCloudCert recurses once per piece and awaits each write
 * before the next, so the pieces go out strictly in order. Only the last piece, whose
 * still-to-follow count is zero, is sent through an indicated exchange whose reply is parsed as an
 * authentication result. The class also acts as a SessionVerifierSource by sending hex-decoded
 * strings through a SendBytesAction.
 */
package app.ble.lock

import app.ble.session.SecureBlePeripheral
import app.ble.session.sendBytesIndicated
import app.secure.store.SendBytesAction
import ble.uuid.BleCharacteristic
import codec.ByteUtils
import codec.HexCodec
import crypto.keys.SessionVerifierSource
import u3.GeneralError
import logging.Logger

class CloudCertSender(
    private val blePeripheral: SecureBlePeripheral,
    private val writeCharacteristic: BleCharacteristic,
    private val indicationCharacteristic: BleCharacteristic,
    commandBuilder: CommandBuilder,
) : SessionVerifierSource {
    // Send cloud cert piece by piece in loop
    @OptIn(ExperimentalStdlibApi::class)
    suspend fun sendCloudCert(fromIndex: Int, cert: ByteArray): Result<Any> {
        val totalCertLength = cert.size
        // fromIndex is the count of bytes not yet sent, so the piece starts at the total minus
        // fromIndex. For example, a 600-byte cert called with 600 starts at offset 0, then 359
        // bytes remain starting at 241, then 118 remain starting at 482.
        val remainingCertLength = totalCertLength - fromIndex
        Logger.verbose(
            message = "sendCloudCertRemaining fromIndex: $remainingCertLength remainingCertLength:$fromIndex - totalCertLength:$totalCertLength",
        )
        // More than 241 bytes left means this is not the last piece; 241 or fewer go out together
        // as the final piece.
        if (fromIndex > 241) {
            // This is the count that still follows after this piece; it is sent in the frame and
            // becomes fromIndex for the next call.
            val remainingCertToSend = fromIndex - 241
            val chunkFrom = remainingCertLength
            // The last index of the 241-byte piece, used only for logging.
            val chunkUpTo = remainingCertLength + 240
            Logger.verbose("Send Cloud Cert chunk from b[$chunkFrom]:${cert[remainingCertLength].toHexString()} to b[$chunkUpTo]:${cert[chunkUpTo].toHexString()}")
            val chunk = cert.copyOfRange(remainingCertLength, remainingCertLength + 241)
            val result = sendCertChunk(
                totalCertLength.toLong(),
                remainingCertToSend.toLong(),
                chunk,
            )
            if (result.isFailure) {
                // A failed write ends the whole transfer, and no later pieces are sent.
                return Result.failure(result.exceptionOrNull() ?: GeneralError.FACTORY.otherError("No exception found"))
            } else {
                return sendCloudCert(
                    remainingCertToSend,
                    cert,
                )
            }
        } else {
            val chunkFrom = remainingCertLength
            val chunkUpTo = remainingCertLength + fromIndex - 1
            Logger.verbose("Send Cloud Cert final chunk from b[$chunkFrom]:${cert[remainingCertLength].toHexString()} to b[$chunkUpTo]:${cert[chunkUpTo].toHexString()}")
            // The final piece runs from the offset to the end of the cert.
            val chunk = cert.copyOfRange(remainingCertLength, remainingCertLength + fromIndex)
            return sendCertFinalChunk(
                totalCertLength.toLong(),
                chunk,
            )
        }
    }

    suspend fun sendCertChunk(certSize: Long, remainingCloudCertLength: Long, chunk: ByteArray): Result<Unit> {
        // The payload is the total cert size, then the remaining count, then the piece bytes, with
        // each long encoded by ByteUtils.
        val data = ByteUtils.longToBytes(certSize) + ByteUtils.longToBytes(remainingCloudCertLength) + chunk
        return blePeripheral.writeBytes(
            writeCharacteristic = writeCharacteristic,
            // command 107 (send cloud cert) followed by the payload length
            bytes = byteArrayOf(107, data.size.toByte()) + data,
        )
    }

    suspend fun sendCertFinalChunk(certSize: Long, chunk: ByteArray): Result<Any> {
        // A remaining count of zero marks this piece as the last one.
        val concat = ByteUtils.longToBytes(certSize) + ByteUtils.longToBytes(0) + chunk
        // Unlike the intermediate pieces, this piece goes through sendBytesIndicated with the
        // indication characteristic, so there is a reply to parse.
        val result = blePeripheral.sendBytesIndicated(
            indicationCharacteristic = indicationCharacteristic,
            writeCharacteristic = writeCharacteristic,
            bytes = byteArrayOf(107, concat.size.toByte()) + concat,
            tag = "SEND_CLOUD_CERT_FINAL_CHUNK",
        )
        // mapCatching turns a parser exception into a failed Result instead of throwing it.
        return result.mapCatching {
            AuthenticationResultParser.parseAuthenticationResult(it)
        }
    }

    /**
     * The hex string is decoded to raw bytes and passed to launchOperation as a SendBytesAction,
     * with this sender handed to the action.
     */
    suspend fun sendStringData(data: String) =
        blePeripheral.launchOperation(SendBytesAction(this, HexCodec.decode(data)))

    override suspend fun verify(value: String) = sendStringData(value)
}
