package app.ble.decode

import ble.version.QuadVersionC

object ProvisioningRangeDecoder {
    /**
     * Delegates unchanged to decodeRangeStrict.
     */
    @JvmStatic
    fun decodeRange(bytes: ByteArray, intRange: IntRange): QuadVersionC {
        return decodeRangeStrict(bytes, intRange)
    }

    @JvmStatic
    fun decodeRangeStrict(bytes: ByteArray, intRange: IntRange): QuadVersionC {
        // Rejects a range whose last value reaches the array length, before any byte is read.
        require(intRange.last < bytes.size) { "Invalid range: " + intRange + " for byte array of size: " + bytes.size }
        if (intRange.count() == 4) {
            // The four bytes from first onward become the four version components.
            return QuadVersionC(bytes[intRange.first].toUByte(), bytes[intRange.first + 1].toUByte(), bytes[intRange.first + 2].toUByte(), bytes[intRange.first + 3].toUByte())
        }
        throw IllegalArgumentException(("Range must contain exactly 4 elements for provisioning info. Got: " + intRange.count()).toString())
    }
}
