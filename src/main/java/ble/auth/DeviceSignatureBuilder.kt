/*
 * Parses each BLE packet into type-length-value fragments and Base64-encodes each fragment's data
 * separately. The builder is never cleared, so the string grows across calls in call order.
 */
package ble.auth

import codec.ByteUtils
import java.util.Base64
import logging.Logger2

/**
 * Collects the length-prefixed fragments of a device signature as concatenated Base64.
 */
class DeviceSignatureBuilder {
    val signatureBuilder = StringBuilder()

    fun appendSignature(byteArray: ByteArray) {
        Logger2.forest.verbose("Parsing device signature bytes size: ${byteArray.size}: ${ByteUtils.toHexCsv(byteArray)}")
        var offset = 0
        // A lone trailing byte is ignored. Example: [01, 02, AA, BB, 05] yields fragment AA BB,
        // then offset 4 fails 5 < 5 and the loop stops.
        while (offset + 1 < byteArray.size) {
            // Each fragment: one type byte, one unsigned length byte, then the data
            val len = ByteUtils.toUnsignedInt(byteArray[offset + 1])
            val start = offset + 2
            // A truncated fragment stops parsing; fragments already appended stay in the builder.
            if (len > byteArray.size - start) {
                Logger2.forest.verbose("Device signature fragment length $len exceeds remaining ${byteArray.size - start} bytes")
                break
            }
            // A zero length appends an empty string and moves on to the next type byte.
            offset = start + len
            val arr = byteArray.sliceArray(start until offset)
            val base64Value = Base64.getEncoder().encodeToString(arr)
            signatureBuilder.append(base64Value)
        }
        val deviceSignatureValue = signatureBuilder.toString()
        Logger2.forest.verbose("AddLock - signature received, signature: $deviceSignatureValue")
    }
}
