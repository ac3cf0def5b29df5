/*
 * Builds the byte payloads for the authentication commands. Each payload is a two-byte header, a
 * command code followed by a data length, with any data appended after it. The signature and
 * challenge commands take their data from HexCodec.base64ToBytes applied to the caller's string.
 */
package ble.auth

import codec.HexCodec

object AuthCommands {

    fun buildRequestCert(): ByteArray {
        return buildCommandPayload(header = byteArrayOf(96, 0))
    }
    fun buildRequestChallenge(): ByteArray {
        return buildCommandPayload(header = byteArrayOf(97, 0))
    }
    fun buildSendSignature(answer: String): ByteArray {
        val signatureBytes = HexCodec.base64ToBytes(encodedString = answer)
        // The length byte is the data size cut to eight bits. A 200-byte signature writes
        // 200.toByte(), which is -56, and a 300-byte one writes 44. The full data is appended
        // either way.
        return buildCommandPayload(header = byteArrayOf(99, signatureBytes.size.toByte()), signatureBytes)
    }

    fun buildSendChallenge(challenge: String): ByteArray {
        val challengeBytes = HexCodec.base64ToBytes(encodedString = challenge)

        return buildCommandPayload(
            header = byteArrayOf(98, challengeBytes.size.toByte()),
            challengeBytes
        )
    }

    // Every command is prefixed with its code and the data length (0 for the commands without data)
    private fun buildCommandPayload(header: ByteArray, data: ByteArray = ByteArray(0)): ByteArray {
        return header.plus(data)
    }

    fun buildLockAuthenticated(): ByteArray{
        return buildCommandPayload(header = byteArrayOf(100, 0))
    }

}
