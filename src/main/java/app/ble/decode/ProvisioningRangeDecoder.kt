package app.ble.decode

import ble.version.QuadVersionC

object ProvisioningRangeDecoder {
    /**
     * Delegates unchanged to decodeRangeStrict.
     */
    @JvmStatic
    fun decodeRange(bArr: ByteArray, intRange: IntRange): QuadVersionC {
        return decodeRangeStrict(bArr, intRange)
    }

    @JvmStatic
    fun decodeRangeStrict(bArr: ByteArray, intRange: IntRange): QuadVersionC {
        // Rejects a range whose last value reaches the array length, before any byte is read.
        require(intRange.last < bArr.size) { "Invalid range: " + intRange + " for byte array of size: " + bArr.size }
        if (intRange.count() == 4) {
            // The four bytes from first onward become the four version components.
            return QuadVersionC(bArr[intRange.first].toUByte(), bArr[intRange.first + 1].toUByte(), bArr[intRange.first + 2].toUByte(), bArr[intRange.first + 3].toUByte())
        }
        throw IllegalArgumentException(("Range must contain exactly 4 elements for provisioning info. Got: " + intRange.count()).toString())
    }
}
