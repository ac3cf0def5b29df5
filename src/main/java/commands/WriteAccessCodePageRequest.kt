/*
 * Builds a request that writes one access-code page chunk: a zero byte, the page number, the
 * two-byte offset, then the chunk data.
 */
package commands

import codec.ByteUtils
import protocol.CommandCode
import schedule2.PageChunk as BleNfcAccessCodePageChunk

class WriteAccessCodePageRequest(pageChunk: BleNfcAccessCodePageChunk) : DataCommandRequest(CommandCode.WriteAccessCodePage) {
    /**
     * toByte keeps only the low 8 bits, so page 256 is sent as 0.
     */
    override val payload: ByteArray =
        byteArrayOf(0.toByte()) + pageChunk.page.toByte() + ByteUtils.shortToBytes(pageChunk.offset) + pageChunk.data
}
