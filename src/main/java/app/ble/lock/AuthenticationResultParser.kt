package app.ble.lock

import codec.ByteUtils
import logging.Logger2

/**
 * Authentication result parser
 *
 * Parses BLE authentication response data:
 * - Byte 0: 3 (authentication result type)
 * - Byte 1: 1 (result length)
 * - Byte 2: Status code
 */
object AuthenticationResultParser {

    /**
     * Parse authentication result from BLE response data
     *
     * @param bytes Raw BLE response data bytes
     * @return AuthenticationResult with parsed status information
     */
    fun parseAuthenticationResult(bytes: ByteArray): AuthenticationResult {
        val logger = Logger2.forest
        logger.verbose("AuthenticationResult bytes(${bytes.size}): ${ByteUtils.toHexCsv(bytes)}")

        // Three bytes are needed. Shorter input returns type 0 and status 0 instead of throwing.
        if (bytes.size <= 2) {
            logger.debug("AuthenticationResult not enough bytes")
            return AuthenticationResult(
                type = 0,
                status = 0
            )
        }

        val type: Byte = bytes[0]
        // Every rejection returns status 0, the same value a received status byte of 0 gives.
        if (type != 3.toByte()) {  // authenticationResultType = 3
            logger.debug("AuthenticationResult type ${type} != authenticationResultType 3")
            return AuthenticationResult(
                type = type,
                status = 0
            )
        }

        val resultLength: Byte = bytes[1]
        if (resultLength != 1.toByte()) {  // expectedResultLength = 1
            logger.debug("AuthenticationResult resultLength ${resultLength} != expectedResultLength 1")
            return AuthenticationResult(
                type = type,
                status = 0
            )
        }

        // Only the first three bytes are read. Anything after index 2 is ignored.
        val status: Byte = bytes[2]
        logger.verbose("AuthenticationResult type: ${type}, result: ${status}")

        return AuthenticationResult(
            type = type,
            status = status
        )
    }
}
