/*
 * Reads the stack version announced in an ISO 7816-4 SELECT by AID command. parseSelect checks the
 * header bytes and the length and throws on any mismatch. It then matches the command's last two
 * bytes against the known versions. detectStackVersion turns every exception into STACK_UNKNOWN,
 * so callers get a value rather than a throw.
 */
package com.oblevex.justinmobile.obscured

import com.oblevex.justinmobile.sdk.util.commons.util.logger.ILogger
import com.oblevex.justinmobile.sdk.util.commons.util.logger.LoggerFactory

internal class StackVersionSelector {
    private val cla: Byte = 0x00
    private val selectInstruction: Byte = 0xA4.toByte()
    private val logger: ILogger = LoggerFactory.getLogger(StackVersionSelector::class.java)

    private fun getStatusWord(packet: ByteArray): ByteArray {
        // Callers must pass at least two bytes; parseSelect has already ensured five.
        return packet.copyOfRange(packet.size - 2, packet.size)
    }

    private fun parseSelect(packet: ByteArray): StackVersion {
        if (packet.size < 5) {
            throw RuntimeException("Invalid ISO-7816-4 packet length")
        }
        if (packet[0] != cla) {
            throw RuntimeException("Invalid ISO-7816-4 SELECT_AID packet")
        }
        if (packet[1] != selectInstruction) {
            throw RuntimeException("Invalid ISO-7816-4 SELECT_AID packet")
        }
        if (packet[2] != 0x04.toByte()) {
            throw RuntimeException("Invalid ISO-7816-4 SELECT_AID P1 byte")
        }
        if (packet[3] != 0x00.toByte()) {
            throw RuntimeException("Invalid ISO-7816-4 SELECT_AID P2 byte")
        }
        // Masked to 0..255 so that an Lc of 0x80 or more is not negative.
        val lc = packet[4].toInt() and 0xFF
        if (lc < 1) {
            throw RuntimeException("Invalid ISO-7816-4 SELECT_AID Lc byte")
        }
        // The command must end exactly after the Lc data, so a trailing Le byte is rejected; for
        // example Lc 7 requires 12 bytes.
        if (packet.size != lc + 5) {
            throw RuntimeException("Invalid ISO-7816-4 SELECT_AID packet length")
        }
        // These are the last two data bytes, except with Lc 1, where the Lc byte itself becomes
        // the first of the two.
        val statusWord = getStatusWord(packet)
        return when {
            statusWord.contentEquals(HexCodec.toBytes(StackVersion.STACK_0100.version)) -> {
                logger.debug("Select stack version is 0100")
                StackVersion.STACK_0100
            }
            statusWord.contentEquals(HexCodec.toBytes(StackVersion.STACK_0200.version)) -> {
                logger.debug("Select stack version is 0200")
                StackVersion.STACK_0200
            }
            else -> {
                logger.debug("Unknown stack version announced: " + ByteUtils.toHexString(statusWord))
                StackVersion.STACK_UNKNOWN
            }
        }
    }

    /**
     * Determines the stack version from the contents of an ISO 7816-4 SELECT AID
     * command. The version is taken from the last two bytes of the command;
     * an invalid command yields STACK_UNKNOWN.
     */
    fun detectStackVersion(input: ByteArray): StackVersion {
        // Every Exception, including index errors, is logged and mapped to STACK_UNKNOWN.
        return try {
            parseSelect(input)
        } catch (e: Exception) {
            logger.error("Error determining stack version: ${e.localizedMessage}")
            StackVersion.STACK_UNKNOWN
        }
    }
}
