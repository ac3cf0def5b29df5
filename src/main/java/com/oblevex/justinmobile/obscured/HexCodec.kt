/*
 * Converts hex text to bytes, two digits per byte with the high nibble first, and checks whether
 * text parses as hex. Bad input throws IllegalArgumentException.
 */
package com.oblevex.justinmobile.obscured

internal object HexCodec {
    /**
     * Character.digit accepts both upper and lower case; the index is used only in the error
     * message.
     */
    private fun digitAt(c: Char, i: Int): Int {
        val digit = Character.digit(c, 16)
        if (digit == -1) {
            throw IllegalArgumentException("Illegal hexadecimal character $c at index $i")
        }
        return digit
    }

    @JvmStatic
    fun toBytes(hexData: String): ByteArray {
        val chars = hexData.toCharArray()
        if (chars.isEmpty()) {
            throw IllegalArgumentException("Empty hex data.")
        }
        if (chars.size and 1 != 0) {
            throw IllegalArgumentException("Odd number of characters.")
        }
        val result = ByteArray(chars.size shr 1)
        var idx = 0
        var i = 0
        while (i < chars.size) {
            // E.g. "0aFF" gives 0x0A and 0xFF, and 0xFF is stored as signed byte -1.
            result[idx++] =
                ((digitAt(chars[i], i) shl 4) or digitAt(chars[i + 1], i + 1)).and(0xFF).toByte()
            i += 2
        }
        return result
    }

    fun toByte(hexData: String): Byte {
        val size = hexData.length
        if (size != 1 && size != 2) {
            throw IllegalArgumentException("Hex string must have length 1 or 2 in order to convert to byte")
        }

        // A single digit fills only the low nibble: "F" gives 15, while "ff" gives -1.
        val result = if (size == 1) {
            digitAt(hexData[0], 0)
        } else {
            (digitAt(hexData[0], 0) shl 4) or digitAt(hexData[1], 1)
        }
        return result.and(0xFF).toByte()
    }

    fun isHex(hexData: String): Boolean {
        return try {
            // Strings of up to two characters go through toByte, so "a" is hex and "" is not; a
            // longer odd-length string such as "abc" fails toBytes.
            if (hexData.length <= 2) {
                toByte(hexData)
            } else {
                toBytes(hexData)
            }
            true
        } catch (e: Exception) {
            false
        }
    }
}
