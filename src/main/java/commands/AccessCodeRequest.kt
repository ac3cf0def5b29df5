package commands

import protocol.CommandCode

/**
 * Asks the lock for the access code page at [slot]: lead byte 0x01 (this project's own: 0x00 is a
 * page chunk, 0x0f the page's signature), then the slot as one byte.
 */
class AccessCodeRequest(slot: Int) : DataCommandRequest(CommandCode.WriteAccessCodePage) {
    override val payload: ByteArray = byteArrayOf(0x01, slot.toByte())
}
