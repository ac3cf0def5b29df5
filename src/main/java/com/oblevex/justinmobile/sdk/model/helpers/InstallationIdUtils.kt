/*
 * Turns a hex installation ID into an encoded string. The input must be hex and decode to exactly
 * 8 bytes. A CRC-16 over those bytes is combined with them by transform, and Base64Encoder encodes
 * the result.
 */
package com.oblevex.justinmobile.sdk.model.helpers

import com.oblevex.justinmobile.obscured.Base64Encoder
import com.oblevex.justinmobile.obscured.Crc16.crc16
import com.oblevex.justinmobile.obscured.toBytes as hexToBytes
import com.oblevex.justinmobile.obscured.isHex
import com.oblevex.justinmobile.obscured.transform

object InstallationIdUtils {

    private fun applyCrcWithHex(data: ByteArray): String {
        if (data.size != 8) {
            throw IllegalArgumentException("invalid InstallationId size, got ${data.size} and expected 8")
        }

        val crc = crc16(data)
        // A null from transform becomes an IllegalArgumentException with no message.
        val dataWithCrc = data.transform(crc) ?: throw IllegalArgumentException()

        return Base64Encoder.encode(dataWithCrc)
    }

    fun hexToBase62(data: String): String {
        if (!data.isHex()) {
            throw IllegalArgumentException("Invalid InstallationId input, hex data expected")
        }

        val bytes = data.hexToBytes()
        return applyCrcWithHex(bytes)
    }
}
