package bluetooth

import java.math.BigInteger

/**
 * Helper to transform a numeric device id from String to 8 bytes,
 * encoded as an unsigned long in big-endian byte order
 */
object DeviceIdEncoder {

    private val UNSIGNED_MASK = BigInteger("FFFFFFFFFFFFFFFF", 16)
    /**
     * Generate an array of bytes representing 64-bit unsigned integer,
     * encoded in big-endian byte order
     * @param integer
     * @return a byte array of a size 8
     */
    private fun bigIntegerToBytes(integer: BigInteger): ByteArray {
        val byteResult = kotlin.ByteArray(8)
        for (i in 0..7) {
            // Byte i takes bits 56 - 8i upward, so index 0 holds the most significant byte.
            val number = integer.shiftRight((8 * (7 - i))).and(BigInteger("FF", 16))
            byteResult[i] = (number.toInt() and 0xFF).toByte()
        }
        return byteResult
    }
    /**
     * Generate an array of bytes representing 64-bit unsigned integer,
     * encoded in big-endian byte order
     * @param longNumber
     * @return a byte array of a size 8
     */
    private fun longToBytes(longNumber: ULong): ByteArray {
        val result = ByteArray(8)
        for (i in 0..7) {
            // For example, 258 gives 00 00 00 00 00 00 01 02.
            val number = (longNumber shr (8 * (7 - i)))
            result[i] = (number and 0xFFuL).toByte()
        }
        return result
    }

    /**
     * Convert numeric string to byte table
     * @param inputString: input string, can be a representing signed or unsigned
    long number (range -2^63 to 2^64-1)
     */
    private fun numericStringToBytes(inputString: String): ByteArray {
        // Returns null for a value above 2^64-1, which then goes through the BigInteger path
        // instead.
        val longNumber: ULong? = inputString.toULongOrNull()
        if (longNumber != null) {
            // fits in an unsigned long
            return longToBytes(longNumber)
        }
        // otherwise parse as a BigInteger and keep only the lowest 64 bits
        val bigInteger = BigInteger(inputString).and(UNSIGNED_MASK)
        return bigIntegerToBytes(bigInteger)
    }

    /**
     * Return a 8-bytes representation of id
     * @param deviceId the id of the device
     * @param truncate when the id contains no digits, return 8 zero bytes if true, otherwise null
     */
    fun deviceIdToBytes(deviceId: String, truncate: Boolean): ByteArray? {
        val builder = StringBuilder()

        // keeping only numeric characters
        var i = 0
        while (i < deviceId.length) {
            val currentCharacter = deviceId[i]
            // Separators and any minus sign are dropped, e.g. "12-34" becomes 1234. The digit
            // string passed on is therefore never negative.
            if (Character.isDigit(currentCharacter)) {
                builder.append(currentCharacter)
            }
            i++
        }

        val inputString = builder.toString()
        if (inputString.isEmpty()) {
            return if (truncate) ByteArray(8) else null
        }
        return numericStringToBytes(inputString)
    }
}
