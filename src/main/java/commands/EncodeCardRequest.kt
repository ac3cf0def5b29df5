/*
 * Builds the encode-card request: a payload of byte 15 followed by the signature, decoded from
 * base64, read back from a SignatureBuffer.
 */
package commands

import crypto.SignatureBuffer as SignatureByteBuffer
import codec.HexCodec
import protocol.CommandCode

/**
 * Converts a base64 signature string into a request frame, with the payload prefix and signature
 * bytes in that order.
 */
class EncodeCardRequest(digitalSignature: String) : DataCommandRequest(CommandCode.EncodeCard) {
    override val payload: ByteArray = run {
        byteArrayOf(15) + SignatureByteBuffer().apply { put(HexCodec.base64ToBytes(digitalSignature)) }.bytes
    }
}
