/*
 * Flattens a device challenge from identifier-length-value entries into a Base64 string. Each
 * entry's value bytes are encoded separately and appended to buffer, and the identifier byte is
 * skipped. buffer is never cleared, so repeated parseChallenge calls on one instance concatenate
 * their results.
 */
package ble.auth

import codec.toHexCsv
import codec.toUnsignedInt
import java.util.Base64
import logging.Logger2

class DeviceChallengeParser {

    val buffer: StringBuilder = StringBuilder()

    fun parseChallenge(byteArray: ByteArray) {
        Logger2.log("Parsing device challenge bytes size: ${byteArray.size}: ${byteArray.toHexCsv()}")

        // Each entry is an identifier byte, a length byte and the value bytes
        var currentIndex = 0
        // Stops once fewer than two bytes remain, so a single trailing byte is ignored.
        while (currentIndex + 1 < byteArray.size) {
            val lengthIndex = currentIndex + 1
            val length = byteArray.get(index = lengthIndex)
                .toUnsignedInt()            // Read length
            val valueStartIndex = currentIndex + 2
            val valueEndIndex = valueStartIndex + length
            // A truncated entry ends parsing, and entries decoded before it stay in buffer. For
            // [1, 3, 7] the value would end at 5 while only 3 bytes exist, so the loop breaks.
            if (length < 0 || valueEndIndex > byteArray.size) {
                Logger2.log("Device challenge entry at $currentIndex declares $length bytes, only ${byteArray.size - valueStartIndex} available")
                break
            }
            val value = byteArray.sliceArray(valueStartIndex until valueEndIndex) // Get value bytes

            // Each value is padded on its own, so the buffer is a concatenation of separate Base64
            // strings, not one encoding of all bytes.
            buffer.append(Base64.getEncoder().encodeToString(value))

            currentIndex = valueEndIndex // Move to the next entry
        }

        Logger2.log("AddLock - challenge received, challenge: $buffer")
    }
}
