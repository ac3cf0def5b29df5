/*
 * Builds a signed write request for one slot, sent with the WriteAccessCodePage command code: a
 * 0x0f byte, then the slot byte, then the decoded signature bytes.
 */
package commands

import crypto.SignatureBuffer as SignatureByteBuffer
import codec.HexCodec
import protocol.CommandCode

class WriteAccessCodeRequest(slot: Int, digitalSignature: String) :
    DataCommandRequest(CommandCode.WriteAccessCodePage) {
    override val payload: ByteArray = run {
        // slot.toByte keeps the low 8 bits, so slot 300 becomes 44.
        byteArrayOf(0x0f.toByte(), slot.toByte()) + SignatureByteBuffer().apply { put(HexCodec.base64ToBytes(digitalSignature)) }.bytes
    }
}
