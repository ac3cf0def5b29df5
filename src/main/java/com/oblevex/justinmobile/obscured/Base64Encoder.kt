/*
 * Encodes bytes as text over a 62-character alphabet, pulling six-bit groups from a BitStream and
 * appending one character per group until the stream yields no bits.
 */
package com.oblevex.justinmobile.obscured

import analytics.pairs.GlobalIndex

object Base64Encoder {
    private const val ALPHABET =
        "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz"

    fun encode(rawData: ByteArray): String {
        val result = StringBuffer()
        val stream = BitStream(rawData)
        while (true) {
            val index = arrayOf(
                0u as GlobalIndex
            )
            val bits = stream.applyBits(
                index,
                0,
                6
            )
            index[0].toInt()
            if (bits != 0) {
                if (bits == 6) {
                    // The group is read from index[0] shifted right by 3 (top five bits) or 2 (all
                    // six); top bits 11111 or 11110 write character 61 or 60 and seek the stream
                    // back by one, so other full groups index 0 to 59.
                    if ((index[0].toInt() shr 3).toByte() == 0x1F.toByte()) {
                        result.append(ALPHABET[61])
                        stream.seek(-1, BitStream.SeekOrigin.CUR)
                        continue
                    } else if ((index[0].toInt() shr 3).toByte() == 0x1E.toByte()) {
                        result.append(ALPHABET[60])
                        stream.seek(-1, BitStream.SeekOrigin.CUR)
                        continue
                    }
                    result.append(ALPHABET[index[0].toInt() shr 2])
                    continue
                } else {
                    result.append(ALPHABET[index[0].toInt() shr 8 - bits])
                }
            }
            break
        }
        return result.toString()
    }
}
